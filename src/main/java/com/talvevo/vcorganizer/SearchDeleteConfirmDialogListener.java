/*
 * Confirmation dialog handler. The positive button calls VCSearchpad.deleteItem; the negative
 * button and any other button value do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class SearchDeleteConfirmDialogListener implements DialogInterface.OnClickListener {
	
	final VCSearchpad searchpad;
	
	SearchDeleteConfirmDialogListener(VCSearchpad searchpad)
	{
		this.searchpad = searchpad;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			searchpad.deleteItem();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			//No button clicked
			break;
		}
	}

}
