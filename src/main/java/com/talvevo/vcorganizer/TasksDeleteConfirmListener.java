/*
 * Deletes the task whose id was captured at construction, but only when the positive button is
 * pressed. The negative button and other values leave the task untouched.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/** Anonymous DialogInterface.OnClickListener for delete confirmation. */
class TasksDeleteConfirmListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;
	final long taskId;

	TasksDeleteConfirmListener(TitlesFragmentTasks t, long id) {
		this.tasks = t;
		this.taskId = id;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			tasks.deleteTask(taskId);
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
