package com.talvevo.vcorganizer;

import android.view.View;

class ContactpadFinishClickListener implements View.OnClickListener {
	final VCContactpad pad;

	ContactpadFinishClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		// finish() only requests closing, so the slide transition still applies to the live activity.
		pad.finish();
		pad.applySlideTransition();
	}
}
