package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Yes calls setFavoriteRows(true). No and other buttons do nothing.
 */
class SetSelectedTrueListener implements
DialogInterface.OnClickListener {
	final ContactListAdapter owner;
	
	SetSelectedTrueListener(ContactListAdapter aowner) {
		owner  	   = aowner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which){
		case DialogInterface.BUTTON_POSITIVE:
			//Yes button clicked
			owner.setFavoriteRows(true);
			break;

		case DialogInterface.BUTTON_NEGATIVE:
			//No button clicked
			
			break;
		}

	}

}
