package com.talvevo.vcorganizer;

import android.view.View;

class PadCategoryFilterClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadCategoryFilterClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		// Calls openCategoryFilter without changing any of the pad's fields.
		pad.openCategoryFilter();
	}
}
