/*
 * Opens the sync group picker on the event sync settings screen for the "events" group.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsClickListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsClickListener(SettingsSyncEvent dialog) {
		event = dialog;
	}

	@Override
	public void onClick(final View view) {
		event.selectSyncGroup("events");
	}
}
