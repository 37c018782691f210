/*
 * On any click, asks the SettingsSyncEvent it was built with to show its reminder dialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EventReminderClickListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventReminderClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showReminderDialog();
	}
}
