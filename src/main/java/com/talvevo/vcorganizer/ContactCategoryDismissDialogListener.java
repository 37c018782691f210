/*
 * Dialog listener that only dismisses the dialog, whichever button was clicked, and leaves the
 * owning list adapter alone.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContactCategoryDismissDialogListener implements    DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	    
    	ContactCategoryDismissDialogListener(ContactListAdapter aowner) {
	    owner  	   = aowner;
    	}
    	
    	@Override
    	public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	}
    }
