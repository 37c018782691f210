/*
 * Button handler that opens the all-accounts picker on the contact sync settings screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SettingsSyncCallbackListener implements View.OnClickListener {

	final SettingsSync sync;

	SettingsSyncCallbackListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final View view) {
		sync.pickAllAccounts();
	}
}
