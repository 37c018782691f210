/*
 * Dialog click handler that only dismisses the dialog, whatever button was pressed, and leaves the
 * adapter alone.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactListDismissListener implements
		DialogInterface.OnClickListener {
	final ContactExpandableAdapter adapter;

	ContactListDismissListener(ContactExpandableAdapter host) {
		adapter = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
