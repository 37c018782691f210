package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

class PadSyncClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadSyncClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			// Scheduling failures are logged; the tap itself gives no feedback on error.
			AppUtils.scheduleAllAlarms(pad);
		}
		catch(Exception e) {
			Log.e("PadSyncClickListener", "Failed to schedule alarms", e);
		}
	}
}
