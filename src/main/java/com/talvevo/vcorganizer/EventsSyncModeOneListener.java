/*
 * Sets the event import mode to 1, then refreshes sync settings so the new mode takes effect.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncModeOneListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsSyncModeOneListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		AppSettings.setImportEvents(event.calendarDb, 1);
		AppUtils.updateSyncSettings(event, event.calendarDb);
	}
}
