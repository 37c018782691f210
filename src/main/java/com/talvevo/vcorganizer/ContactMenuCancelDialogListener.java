/*
 * Dialog listener for cancelling the menu: any button only dismisses the dialog, and no action
 * runs on the owning adapter.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactMenuCancelDialogListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	
	ContactMenuCancelDialogListener(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//all actions are cancelled.
		dialog.dismiss();

	}
}
