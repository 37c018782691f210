package com.talvevo.vcorganizer;

import android.view.View;

class PadSearchClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadSearchClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		// Opens the sort screen unconditionally, with no searchMode check.
		pad.openSortScreen();
	}
}
