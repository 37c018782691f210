/*
 * Dialog listener in which the positive button calls the owner's setItemCategories with an empty
 * string and true, while the negative button and any other button do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ConfirmSelectionListener implements 
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	
	ConfirmSelectionListener(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
        case DialogInterface.BUTTON_POSITIVE:
        	
        	owner.setItemCategories("", true);
        	
        	break;

        case DialogInterface.BUTTON_NEGATIVE:
            //No button clicked
            break;
        }

	}

}
