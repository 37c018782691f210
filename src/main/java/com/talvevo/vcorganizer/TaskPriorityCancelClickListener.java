/*
 * A dialog click listener that stores a taskpad, and whose click handler runs no code whichever
 * button is pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskPriorityCancelClickListener implements DialogInterface.OnClickListener {
	final VCTaskpad taskpad;

	TaskPriorityCancelClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Do nothing, other than closing the dialog
	}

}
