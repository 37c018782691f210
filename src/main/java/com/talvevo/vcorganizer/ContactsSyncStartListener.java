/*
 * Starts a contact sync once the user confirms with the positive button, showing a horizontal
 * progress dialog while a SyncContactsThread works in the background.
 */
package com.talvevo.vcorganizer;

import android.app.ProgressDialog;
import android.content.DialogInterface;

class ContactsSyncStartListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSync sync;

	ContactsSyncStartListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Any button other than the positive one returns without starting anything.
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		// The shared progressDialog field must be set before the thread starts, since progress
		// messages update it.
		sync.progressDialog = new ProgressDialog(sync);
		sync.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		sync.progressDialog.setMessage(sync.getString(R.string.loading) + "...");
		sync.progressDialog.show();
		new SyncContactsThread(sync, sync.handler).start();
	}
}
