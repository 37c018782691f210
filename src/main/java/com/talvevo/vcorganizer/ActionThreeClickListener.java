package com.talvevo.vcorganizer;

import android.view.View;

class ActionThreeClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ActionThreeClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		// Each action listener passes a fixed code; this one passes 3.
		detail.handleMenuAction(3);
	}
}
