/*
 * Button handler that opens the picker for the event category synced to the device.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncCategoryClickListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	EventsSyncCategoryClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}


	@Override
	public void onClick(final View view) {
		event.selectSyncCategory();
	}
}
