/*
 * Button handler that asks the event sync settings screen to show its time picker dialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TimePickerClickListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	TimePickerClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showTimePickerDialog();
	}
}
