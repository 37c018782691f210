package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Yes calls setFavoriteRows(false). No and other buttons do nothing.
 */
class SetSelectedFalseListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	
	SetSelectedFalseListener(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			//Yes button clicked
			owner.setFavoriteRows(false);
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			//No button clicked
			break;
		}

	}

}
