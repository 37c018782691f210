/*
 * Creates a task list from the name typed in the dialog, makes it the taskpad's current list and
 * loads it. Any failure shows a "failed" toast.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

class TaskpadCreateListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskpad taskpad;
	final EditText input;
	TaskpadCreateListener(VCTaskpad taskpad,EditText input)
	{
		this.taskpad=taskpad;
		this.input=input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			// The name is taken as typed; an empty string is passed on unchanged.
			String listname=input.getText().toString();
			taskpad.taskListRowId = taskpad.dataStore.addTaskList(taskpad.accountName, listname);
			taskpad.taskListName=listname;
			// The filter must point at the new list before startLoadTask queries and reloads it.
			taskpad.categoryFilter=FilterStorage.updateListId(taskpad.categoryFilter, taskpad.taskListRowId);
			taskpad.listNameView.setText(listname);
			taskpad.startLoadTask(true);
		}
		catch (Exception ec)
		{
			// Any exception, even one after the list was added, ends here; steps already done are
			// not undone.
			Toast.makeText(input.getContext(), R.string.failed, Toast.LENGTH_LONG).show();
		}
	}
}
