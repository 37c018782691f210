package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Yes runs deleteRows. No and other buttons do nothing.
 */
class ConfirmActionListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	
	ConfirmActionListener(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	    switch (which){
	    case DialogInterface.BUTTON_POSITIVE:
	    	
	    	owner.deleteRows();
	    	
	        //Yes button clicked
	        break;

	    case DialogInterface.BUTTON_NEGATIVE:
	        //No button clicked
	        break;
	    }

	}

}
