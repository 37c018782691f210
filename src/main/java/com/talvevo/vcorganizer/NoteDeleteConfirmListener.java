/*
 * Handles the delete confirmation dialog: the positive button runs the adapter's deleteRows, while
 * negative and any other button do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDeleteConfirmListener implements DialogInterface.OnClickListener {

	final NoteCategoryListAdapter owner;
	NoteDeleteConfirmListener(NoteCategoryListAdapter _owner) {
		this.owner = _owner;
	}

	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			owner.deleteRows();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
