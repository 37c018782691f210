package com.talvevo.vcorganizer;

import android.view.View;

class PadShowClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadShowClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		// Calls openCategoryFilter without changing any of the pad's fields.
		pad.openCategoryFilter();
	}
}
