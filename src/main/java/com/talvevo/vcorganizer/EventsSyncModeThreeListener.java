/*
 * Sets the event import mode to 3, then refreshes sync settings so the new mode takes effect.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncModeThreeListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsSyncModeThreeListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		AppSettings.setImportEvents(event.calendarDb, 3);
		AppUtils.updateSyncSettings(event, event.calendarDb);
	}
}
