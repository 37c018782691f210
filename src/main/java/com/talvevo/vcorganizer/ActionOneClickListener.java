package com.talvevo.vcorganizer;

import android.view.View;

class ActionOneClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ActionOneClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		// Each action listener passes a fixed code; this one passes 1.
		detail.handleMenuAction(1);
	}
}
