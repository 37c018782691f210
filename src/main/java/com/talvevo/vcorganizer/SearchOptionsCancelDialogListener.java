/*
 * Cancels the dialog on any button click, whatever which is. dialog.cancel also runs the dialog's
 * cancel listener if one is set.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SearchOptionsCancelDialogListener implements DialogInterface.OnClickListener {
	final VCSearchpad searchpad;
	SearchOptionsCancelDialogListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
