/*
 * Handles the reminder-to-device checkbox. Ticking asks for confirmation; unticking clears the
 * shared alarm flag, stores "False" and unticks the box.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.CheckBox;

class ReminderToMobileToggleListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	ReminderToMobileToggleListener(SettingsSyncEvent dialog) {
		event = dialog;
	}

	@Override
	public void onClick(final View view) {
		if (((CheckBox) view).isChecked()) {
			// Nothing is stored here; confirmSyncReminder decides whether the option is saved.
			event.confirmSyncReminder();
		}
		else {
			AppUtils.alarmScheduled = false;
			event.calendarDb.putSetting("sync_reminder2mobile", "", "False");
			event.syncReminderBox.setChecked(false);
		}
	}
}
