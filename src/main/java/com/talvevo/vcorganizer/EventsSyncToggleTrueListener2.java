package com.talvevo.vcorganizer;

import android.view.View;

class EventsSyncToggleTrueListener2 implements View.OnClickListener {
	
	final SettingsSyncEvent	event;
	
	EventsSyncToggleTrueListener2(SettingsSyncEvent parentDialog) {
		event = parentDialog;
	}
	
	
	@Override
	public void onClick(final View view) {
		// Passes true. The False variant opens the same picker with false.
		event.showStartTimePicker(true);
	}
}
