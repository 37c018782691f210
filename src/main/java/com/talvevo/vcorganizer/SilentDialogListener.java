/*
 * Dialog click handler with an empty onClick; it keeps a reference to the IconSelect activity it
 * was given.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SilentDialogListener implements android.content.DialogInterface.OnClickListener {

	final IconSelect activity;
	
	SilentDialogListener(IconSelect _activity){
		
		activity = _activity;
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
	}


}
