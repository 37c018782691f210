/*
 * Saves the checkbox state as the include-birthday setting, clears all calendar caches, asks to
 * recreate events for the current cache mode and refreshes the "events" group.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class EventsBirthdayToggleListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsBirthdayToggleListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		// The clicked view is cast to CheckBox, and its checked state after the click is the value
		// saved.
		AppSettings.setIncludeBirthday(
				((CheckBox) view).isChecked() ? event.calendarDb : event.calendarDb,
				((CheckBox) view).isChecked()
				);
		CalendarCache.clearAll();
		event.confirmRecreateEvents(CalendarCache.loadCacheMode(event.calendarDb));
		event.calendarDb.refreshGroup("events");
	}
}
