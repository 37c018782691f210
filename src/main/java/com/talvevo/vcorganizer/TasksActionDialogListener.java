/*
 * Routes a choice in the list-action dialog: item 0 opens the create-list dialog, 1 the rename
 * dialog and 2 the delete dialog. The dialog is then dismissed, and any other index only
 * dismisses.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/** Anonymous listener for the list-action alert dialog item selection. */
class TasksActionDialogListener implements android.content.DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksActionDialogListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			if (which == 0)
				tasks.showCreateListDialog();
			if (which == 1)
				tasks.showRenameListDialog();
			if (which == 2)
				tasks.showDeleteListDialog();
			dialog.dismiss();
		} catch (Exception e) {
		}
	}
}
