/*
 * Does nothing when a dialog button is clicked; the tasks fragment it holds is never read.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/** Anonymous no-op dialog listener. */
class TasksNoOpDialogListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksNoOpDialogListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// No action needed.
	}
}
