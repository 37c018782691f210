/*
 * Renames the shown task list to the dialog's text, storing the new name first and then updating
 * the label and taskListName. If the store call throws, the label and field are left as they were.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

/** Anonymous dialog listener for renaming a task list. */
class TasksEditTitleDialogListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;
	final EditText input;

	TasksEditTitleDialogListener(TitlesFragmentTasks t, EditText editText) {
		this.tasks = t;
		this.input = editText;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String newName = input.getText().toString();
			tasks.taskStore.renameTaskList(tasks.taskListRowId, newName);
			tasks.listNameView.setText(newName);
			tasks.taskListName = newName;
		} catch (Exception e) {
		}
	}
}
