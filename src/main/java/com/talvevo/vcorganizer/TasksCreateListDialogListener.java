/*
 * Creates a task list under the current account, named from the dialog's text, and makes it the
 * shown list. It then writes the new row id into the filter text and reloads tasks.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

/** Anonymous dialog listener for creating a new task list. */
class TasksCreateListDialogListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;
	final EditText input;

	TasksCreateListDialogListener(TitlesFragmentTasks t, EditText editText) {
		this.tasks = t;
		this.input = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String newName = input.getText().toString();
			tasks.taskListRowId = tasks.taskStore.addTaskList(tasks.accountName, newName);
			tasks.taskListName = newName;
			// Unlike a popup pick, the updated filter is only held in filterText here and is not
			// written to settings.
			tasks.filterText = FilterStorage.updateListId(tasks.filterText, tasks.taskListRowId);
			tasks.listNameView.setText(newName);
			tasks.startTaskLoad(true);
		} catch (Exception e) {
		}
	}
}
