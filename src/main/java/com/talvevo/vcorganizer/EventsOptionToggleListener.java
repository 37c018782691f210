/*
 * Saves whether photos show in the calendar. It reads the checkbox given to the constructor, not
 * the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class EventsOptionToggleListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	final CheckBox box;
	
	EventsOptionToggleListener(SettingsSyncEvent parentDialog, CheckBox b) {
		event = parentDialog;
		box = b;
	}
	
	
	@Override
	public void onClick(final View view) {
		AppSettings.setShowPhotoInCalendar(event, box.isChecked());
	}
}
