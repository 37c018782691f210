/*
 * Receives the hour and minute picked in a TimePickerDialog and passes them unchanged to
 * VCEventpad.setStartTime. An exception thrown there ends the callback after its message is
 * logged, so nothing reaches the dialog or the caller.
 */
package com.talvevo.vcorganizer;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

class EventStartTimeSetListener implements TimePickerDialog.OnTimeSetListener {
	final VCEventpad eventpad;
	EventStartTimeSetListener(VCEventpad eventpad){
		this.eventpad = eventpad;
	}
	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

		try {
			// hourOfDay arrives in 0 to 23 form; failures are only logged.
			eventpad.setStartTime(hourOfDay, minute);
		} catch (Exception e) {
			Logger.log("mStartTimeSetListener Error:"+e.getMessage());
		}
	}
}
