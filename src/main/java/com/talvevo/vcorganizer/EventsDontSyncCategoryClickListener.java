/*
 * Button handler that opens the picker for the event category kept off the device.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventsDontSyncCategoryClickListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventsDontSyncCategoryClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.selectDontSyncCategory();
	}
}
