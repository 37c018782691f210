/*
 * Turns display of the device calendar on or off from a checkbox, checking calendar permission
 * first and invalidating cached calendar data whenever the flag is stored.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class EventsCalendarToggleListener implements View.OnClickListener {

	final SettingsSyncEvent	event;
	final CheckBox box;

	EventsCalendarToggleListener(SettingsSyncEvent parentDialog, CheckBox b) {
		event = parentDialog;
		box = b;
	}

	@Override
	public void onClick(final View view) {
		// Without calendar permission the box is forced back to unticked and nothing is stored.
		if (!PermissionUtils.hasCalendarPermissions(event)) {
			box.setChecked(false);
			return;
		}
		AppSettings.setDisplayAndroidCalendar(event, ((CheckBox) view).isChecked());
		CalendarCache.markAllInvalid();
		// The flag is read back from storage, so sync settings are refreshed only when display
		// ends up switched on.
		if (AppSettings.isDisplayAndroidCalendar(event))
			AppUtils.updateSyncSettings(event, event.calendarDb);
	}
}
