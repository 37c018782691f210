package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Any button just closes the dialog without another action.
 */
class CancelDialogListener5 implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	
	CancelDialogListener5(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		//all actions are cancelled.
		dialog.dismiss();

	}
}
