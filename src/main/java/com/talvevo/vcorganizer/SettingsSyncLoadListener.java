/*
 * Button handler that opens the sync account picker on the contact sync settings screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SettingsSyncLoadListener implements View.OnClickListener {

	final SettingsSync sync;

	SettingsSyncLoadListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final View view) {
		sync.pickSyncAccount();
	}
}
