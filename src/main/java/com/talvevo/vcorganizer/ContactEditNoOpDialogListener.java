/*
 * Dialog click handler whose onClick takes no action for any button the dialog reports.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactEditNoOpDialogListener implements
		DialogInterface.OnClickListener {
	final ContactEdit edit;

	ContactEditNoOpDialogListener(ContactEdit host) {
		edit = host;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
