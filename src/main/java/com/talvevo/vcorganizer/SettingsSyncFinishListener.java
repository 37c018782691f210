package com.talvevo.vcorganizer;

import android.view.View;

class SettingsSyncFinishListener implements View.OnClickListener {

	final SettingsSync sync;

	SettingsSyncFinishListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final View view) {
		// finish() only asks for the screen to close, so applySlideTransition still runs afterwards.
		sync.finish();
		sync.applySlideTransition();
	}
}
