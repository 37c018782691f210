/*
 * Any dialog button only dismisses the dialog; the stored adapter reference is kept but never read
 * here.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteCategoryPickerDismissListener implements DialogInterface.OnClickListener {


	final NoteCategoryListAdapter owner;
	NoteCategoryPickerDismissListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
