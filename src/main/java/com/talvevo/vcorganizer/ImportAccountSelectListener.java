/*
 * Applies the account picked for contact import. It updates the label, the shared AppUtils import
 * account name and type, and the stored account_name_import and account_type_import values. Then
 * it clears the contact view version buffer and closes the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ImportAccountSelectListener implements android.content.DialogInterface.OnClickListener {

	final SettingsSync	sync;
	final	CharSequence[] sequences;


	ImportAccountSelectListener(SettingsSync dialog, CharSequence[] items) {
		sync = dialog;
		sequences = items;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// The label is set from the list items, whose rows must line up with the account
			// mapping below.
			sync.importAccountText.setText(sequences[which]);

			// Row 0 selects every account: the name becomes "ALL" and the type is empty.
			if (which == 0) {
				AppUtils.accountNameImport = "ALL";
				AppUtils.accountTypeImport = "";
				sync.settingsStore.putSetting("account_type_import", "contacts", "");
				sync.settingsStore.putSetting("account_name_import", "contacts","ALL");
			}
			else {
				// Row 1 stores an empty name and an empty type.
				if (which == 1) {
					AppUtils.accountNameImport = "";
					AppUtils.accountTypeImport = "";
					sync.settingsStore.putSetting("account_type_import", "contacts", "");
					sync.settingsStore.putSetting("account_name_import", "contacts","");
				}
				else {
					// Rows from 2 on map to sync.accounts at which - 2, so row 3 takes
					// accounts.get(1).
					AppUtils.accountNameImport = sync.accounts.get(which - 2).address;
					AppUtils.accountTypeImport = sync.accounts.get(which - 2).deviceId;
					sync.settingsStore.putSetting("account_type_import",  "contacts", AppUtils.accountTypeImport);
					sync.settingsStore.putSetting("account_name_import",  "contacts", AppUtils.accountNameImport);
				}
			}
			Logger.log("COMM.syncContactAccountNameImport:" + AppUtils.accountNameImport);
			Logger.log("COMM.syncContactAccountTypeImport:" + AppUtils.accountTypeImport);
			ContactViewBuilder.clearVersionBuffer();
			// Any exception is swallowed before this line runs, so a failed pick leaves the dialog
			// open.
			dialog.dismiss();
		}
		catch (Exception error)		{};
	}
}
