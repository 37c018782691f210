/*
 * Opens the timezone picker on the event sync settings screen, passing false.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncEventTimezoneListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventsSyncEventTimezoneListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showTimezonePicker(false);
	}
}
