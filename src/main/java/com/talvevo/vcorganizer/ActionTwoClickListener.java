package com.talvevo.vcorganizer;

import android.view.View;

class ActionTwoClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ActionTwoClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		// Each tab listener opens its own tab; this one opens tab 2.
		detail.buildTabBar(2);
	}
}
