/*
 * Button handler that opens the contact sync category picker.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class SyncStartClickListener implements View.OnClickListener {

	final SettingsSync sync;

	SyncStartClickListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final View view) {
		sync.pickSyncCategory();
	}
}
