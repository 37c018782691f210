package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpDialogClickListener6 implements DialogInterface.OnClickListener {
	final VCTaskpad taskpad;

	NoOpDialogClickListener6(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	/**
	 * Clicks change no state, and taskpad is never read.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing, other than closing the dialog
	}

}
