/*
 * Button handler that asks the event sync settings screen to show its duration dialog.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DurationClickListener implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	DurationClickListener(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		event.showDurationDialog();
	}
}
