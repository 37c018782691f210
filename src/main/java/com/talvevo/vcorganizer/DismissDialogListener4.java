package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Closes the dialog for any button, with no other action.
 */
class DismissDialogListener4 implements    DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	    
    	DismissDialogListener4(ContactListAdapter aowner) {
	    owner  	   = aowner;
    	}
    	
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	}
    }
