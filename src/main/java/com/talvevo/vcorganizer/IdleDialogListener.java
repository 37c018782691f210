/*
 * Dialog click handler whose onClick does nothing; it only holds the IconSelect activity it was
 * created with.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class IdleDialogListener implements android.content.DialogInterface.OnClickListener {

	final IconSelect activity;
	
	IdleDialogListener(IconSelect _activity){
		
		activity = _activity;
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		//do nothing
		
	}


}
