/*
 * On confirmation, deletes the current task list and switches to a neighbouring list, taken from a
 * snapshot loaded before the delete.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;

/** Anonymous dialog listener that deletes the current task list and selects a neighbouring one. */
class TasksDeleteAndSelectListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksDeleteAndSelectListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON_POSITIVE:
			int selected = -1;
			ArrayList<SyncKey> taskLists = new ArrayList<>();
			tasks.taskStore.loadTaskLists(taskLists, null, false);
			// With two or more lists, the previous entry is chosen, or the second entry when the
			// deleted one is first. For example, deleting index 2 selects index 1, and deleting
			// index 0 selects 1. With one list or no match, the view falls back to row id 0 with
			// no account or name.
			if (taskLists.size() > 1) {
				for (int i = 0; i < taskLists.size(); i++) {
					if (taskLists.get(i).version == tasks.taskListRowId) {
						if (i == 0)
							selected = 1;
						else
							selected = i - 1;
						break;
					}
				}
			}
			tasks.taskStore.deleteTaskList(tasks.taskListRowId);
			if (selected == -1) {
				tasks.taskListRowId = 0;
				tasks.accountName = null;
				tasks.taskListName = null;
			} else {
				tasks.taskListRowId = taskLists.get(selected).version;
				tasks.accountName = taskLists.get(selected).name;
				tasks.taskListName = taskLists.get(selected).id;
			}
			tasks.startTaskLoad(true);
		case DialogInterface.BUTTON_NEGATIVE:
			break;
		}
	}
}
