package com.talvevo.vcorganizer;

import android.view.View;

class PadOpenClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadOpenClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View v) {
		// Always starts contact creation, whatever mode the pad is in.
		pad.createContact();
	}
}
