package com.talvevo.vcorganizer;

import android.view.View;

class ActionOneClickListener implements View.OnClickListener {
	final VCContactdetail detail;

	ActionOneClickListener(VCContactdetail contactdetail) {
		detail = contactdetail;
	}

	@Override
	public void onClick(View view) {
		// Each tab listener opens its own tab; this one opens tab 1.
		detail.buildTabBar(1);
	}
}
