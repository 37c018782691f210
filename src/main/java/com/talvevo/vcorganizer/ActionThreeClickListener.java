package com.talvevo.vcorganizer;

import android.view.View;

class ActionThreeClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ActionThreeClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		// Each tab listener opens its own tab; this one opens tab 3.
		detail.buildTabBar(3);
	}
}
