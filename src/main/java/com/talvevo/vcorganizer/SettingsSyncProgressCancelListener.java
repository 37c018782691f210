/*
 * Cancel handler attached to the sync progress dialog. onCancel is empty, so this listener sends
 * no signal to the running thread.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SettingsSyncProgressCancelListener implements DialogInterface.OnCancelListener	{

	final SyncProgressHandler	handler;

	SettingsSyncProgressCancelListener(SyncProgressHandler h) {
		handler = h;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
	}
}
