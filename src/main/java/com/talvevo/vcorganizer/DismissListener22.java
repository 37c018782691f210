package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DismissListener22 implements DialogInterface.OnClickListener {


	final NoteListAdapter2 owner;
	DismissListener22(NoteListAdapter2 _owner) {
		this.owner = _owner;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		dialog.dismiss();
	}
}
