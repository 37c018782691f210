package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Cancel listener with an empty body; cancelling only closes the progress dialog.
 */
class ProgressCancelListener2 implements DialogInterface.OnCancelListener	{

	final SyncProgressHandler	handler;

	ProgressCancelListener2(SyncProgressHandler h) {
		handler = h;
	}

	@Override
	public void onCancel(final DialogInterface dialog) {
	}
}
