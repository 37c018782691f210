/*
 * Sets the event import mode to 0, then refreshes sync settings so the new mode takes effect.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncModeZeroListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsSyncModeZeroListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		AppSettings.setImportEvents(event.calendarDb, 0);
		AppUtils.updateSyncSettings(event, event.calendarDb);
	}
}
