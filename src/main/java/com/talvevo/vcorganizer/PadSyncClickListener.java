package com.talvevo.vcorganizer;

import android.view.View;

class PadSyncClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadSyncClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			// Scheduling failures are swallowed, so the tap gives no feedback on error.
			AppUtils.scheduleAllAlarms(pad);
		}
		catch(Exception e) {
		}
	}
}
