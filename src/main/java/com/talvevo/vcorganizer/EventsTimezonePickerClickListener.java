/*
 * On any click, opens the settings screen's time zone picker, passing true as its flag.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsTimezonePickerClickListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventsTimezonePickerClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showTimezonePicker(true);
	}
}
