/*
 * Dialog click handler that dismisses the dialog for any button and changes nothing on the
 * adapter.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListCancelListener implements DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListCancelListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
