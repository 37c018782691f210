/*
 * Handles the two buttons of the delete confirmation dialog: the positive button tells the owning
 * adapter to delete the selected rows, and the negative button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DiaryDeleteConfirmListener implements DialogInterface.OnClickListener {

	final NoteListAdapter owner;

	DiaryDeleteConfirmListener(final NoteListAdapter owner) {

		this.owner = owner;

	}

	// ---------------------------------dialogs ----------------------------
	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			this.owner.deleteRows();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}

	}

}
