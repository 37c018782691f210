/*
 * Contact sync account dialog button handler whose click does nothing beyond the dialog's own
 * handling.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SettingsSyncAccountNoopListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSync sync;

	SettingsSyncAccountNoopListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
