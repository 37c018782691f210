package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Button handler with an empty body; clicking does nothing beyond the dialog's defaults.
 */
class SettingsSyncNoopListener2 implements android.content.DialogInterface.OnClickListener {

	final SettingsSync sync;

	SettingsSyncNoopListener2(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
	}
}
