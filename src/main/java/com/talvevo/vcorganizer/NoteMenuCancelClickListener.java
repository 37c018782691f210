/*
 * Closes the action menu when its cancel button is pressed, leaving the adapter's selection as it
 * was.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteMenuCancelClickListener implements DialogInterface.OnClickListener {

	final NoteListAdapter owner;

	NoteMenuCancelClickListener(final NoteListAdapter owner) {

		this.owner = owner;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

}
