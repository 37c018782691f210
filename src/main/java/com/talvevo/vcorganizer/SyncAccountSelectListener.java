/*
 * Applies the account picked for contact sync to the device. It updates the label, the
 * sync_to_mobile flag, the account name and type, and the matching AppUtils values. Then it closes
 * the dialog and refreshes the screen's sync labels.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SyncAccountSelectListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSync	sync;
	final	CharSequence[] sequences;


	SyncAccountSelectListener(SettingsSync dialog, CharSequence[] items) {
		sync = dialog;
		sequences = items;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			sync.contactAccountText.setText(sequences[which]);

			// Row 0 turns sync off and leaves the stored account name and type unchanged.
			if (which == 0) {
				sync.settingsStore.putSetting("sync_to_mobile", "contacts", "False");
				AppUtils.currentTitle = "False";
			}
			else {
				// Row 1 turns sync on with an empty account name and type.
				if (which == 1) {
					sync.settingsStore.putSetting("sync_to_mobile", "contacts", "True");
					AppUtils.currentTitle = "True";
					AppUtils.accountName = "";
					AppUtils.accountType = "";
					sync.settingsStore.putSetting("account_type", "contacts", "");
					sync.settingsStore.putSetting("account_name", "contacts","");
				}
				else {
					sync.settingsStore.putSetting("sync_to_mobile", "contacts", "True");
					AppUtils.currentTitle = "True";
					// Rows from 2 on map to sync.accounts at which - 2, so row 2 takes
					// accounts.get(0).
					AppUtils.accountName = sync.accounts.get(which - 2).address;
					AppUtils.accountType = sync.accounts.get(which - 2).deviceId;
					sync.settingsStore.putSetting("account_type",  "contacts", AppUtils.accountType);
					sync.settingsStore.putSetting("account_name",  "contacts", AppUtils.accountName);
				}
			}
			Logger.log("COMM.syncContactAccountName:" + AppUtils.accountName);
			Logger.log("COMM.syncContactAccountType:" + AppUtils.accountType);
			// If anything above throws, the dialog stays open and the labels are not refreshed.
			dialog.dismiss();
			sync.updateSyncLabels();
		}
		catch (Exception error)		{};
	}
}
