/*
 * Dialog button handler that switches off delete-when-import for contacts. It ignores which button
 * fired it.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DeleteWhenImportOffListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSync	sync;

	DeleteWhenImportOffListener(SettingsSync dialog) {
		sync = dialog;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		sync.settingsStore.putSetting("check_delete_when_import", "contacts", "False");
		// Unticking the checkbox keeps it in line with the "False" just stored.
		sync.deleteCheck.setChecked(false);
	}
}
