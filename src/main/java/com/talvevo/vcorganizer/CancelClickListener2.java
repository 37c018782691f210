package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Only closes the menu; selection state is left as it is.
 */
class CancelClickListener2 implements DialogInterface.OnClickListener {

	final NoteListAdapter owner;

	CancelClickListener2(final NoteListAdapter owner) {

		this.owner = owner;

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();

	}

}
