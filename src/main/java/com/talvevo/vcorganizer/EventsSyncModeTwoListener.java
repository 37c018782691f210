/*
 * Sets the event import mode to 2, then refreshes sync settings so the new mode takes effect.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncModeTwoListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsSyncModeTwoListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		AppSettings.setImportEvents(event.calendarDb, 2);
		AppUtils.updateSyncSettings(event, event.calendarDb);
	}
}
