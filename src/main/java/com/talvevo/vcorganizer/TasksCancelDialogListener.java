package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/** Anonymous dialog listener for cancel button. */
class TasksCancelDialogListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksCancelDialogListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	/**
	 * The platform dismisses the dialog after a button click, so no extra work is needed.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action needed; cancel just dismisses.
	}
}
