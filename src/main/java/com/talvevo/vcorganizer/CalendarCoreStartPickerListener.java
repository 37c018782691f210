/*
 * Opens the start-time picker on the event sync settings screen with the argument true; the
 * sibling landscape listener passes false.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarCoreStartPickerListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	CalendarCoreStartPickerListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showStartTimePicker(true);
	}
}
