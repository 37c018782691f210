/*
 * On the positive button, empties the contacts table through the pad's database helper and then
 * refreshes the pad's list.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ClearContactsDialogListener implements DialogInterface.OnClickListener {
	final VCContactpad pad;

	ClearContactsDialogListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE) {
			return;
		}
		pad.dbHelper.clearTable("contacts");
		pad.refreshList();
	}
}
