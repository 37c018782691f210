package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

class PadScheduleAlarmsClickListener implements View.OnClickListener {
	final VCContactpad pad;

	PadScheduleAlarmsClickListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(View view) {
		try {
			// Scheduling failures are logged; the tap itself gives no feedback on error.
			AppUtils.scheduleAllAlarms(pad);
		}
		catch(Exception e) {
			Log.e("PadScheduleAlarmsClickListener", "Failed to schedule alarms", e);
		}
	}
}
