package com.talvevo.vcorganizer;

import android.view.View;

class ActionTwoClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ActionTwoClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		// Each action listener passes a fixed code; this one passes 2.
		detail.handleMenuAction(2);
	}
}
