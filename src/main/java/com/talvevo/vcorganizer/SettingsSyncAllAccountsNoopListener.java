/*
 * Dialog button handler for the all-accounts picker whose click does nothing beyond the dialog's
 * own handling.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SettingsSyncAllAccountsNoopListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSync sync;

	SettingsSyncAllAccountsNoopListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
