/*
 * Opens the start-time picker on the event sync settings screen with the argument false.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncCoreStartLandListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventsSyncCoreStartLandListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showStartTimePicker(false);
	}
}
