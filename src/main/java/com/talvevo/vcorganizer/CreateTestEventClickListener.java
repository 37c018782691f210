/*
 * Button handler that asks the event sync settings screen to create a test event.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CreateTestEventClickListener implements View.OnClickListener {

	final SettingsSyncEvent	event;

	CreateTestEventClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}

	@Override
	public void onClick(final View view) {
		event.createTestEvent();
	}
}
