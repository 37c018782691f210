/*
 * Confirm-delete dialog handler: the positive button deletes the adapter's selected rows, and the
 * negative or any other button leaves them untouched.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListActionListener implements DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListActionListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		case DialogInterface.BUTTON_POSITIVE:
			adapter.deleteSelectedRows();
			break;
		}
	}
}
