/*
 * First step of deleting a list: the positive button opens the final delete-list confirmation. The
 * negative button and any other value do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/** Anonymous dialog listener for delete-list confirmation prompt. */
class TasksConfirmListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksConfirmListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			tasks.showConfirmDeleteListDialog();
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
