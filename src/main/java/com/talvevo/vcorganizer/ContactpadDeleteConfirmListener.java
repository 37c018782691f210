/*
 * On the positive button, deletes the contact whose id the pad holds in selectedRowId. Other
 * buttons do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactpadDeleteConfirmListener implements DialogInterface.OnClickListener {
	final VCContactpad pad;

	ContactpadDeleteConfirmListener(VCContactpad contactpad) {
		pad = contactpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int id) {
		if (id != DialogInterface.BUTTON_POSITIVE) {
			return;
		}

		pad.deleteContact(pad.selectedRowId);
	}
}
