/*
 * Dialog button handler for the auto-sync screen whose click does nothing beyond the dialog's own
 * handling.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class AutoSyncNoopClickListener implements android.content.DialogInterface.OnClickListener {

	final AutoSyncManage	manage;

	AutoSyncNoopClickListener(AutoSyncManage dialog) {
		manage = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
