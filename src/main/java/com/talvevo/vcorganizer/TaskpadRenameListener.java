/*
 * Renames the current task list in storage to the text typed in the dialog, then shows the new
 * name and stores it on the taskpad.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.widget.EditText;

class TaskpadRenameListener implements android.content.DialogInterface.OnClickListener
{
	final VCTaskpad taskpad;
	final EditText input;
	TaskpadRenameListener(VCTaskpad taskpad,EditText input)
	{
		this.taskpad=taskpad;
		this.input=input;
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		try
		{
			String listname=input.getText().toString();
			// The view and field change only after the store call returns, so a failed rename
			// keeps the old name shown and is only logged.
			taskpad.dataStore.renameTaskList(taskpad.taskListRowId, listname);
			taskpad.listNameView.setText(listname);
			taskpad.taskListName=listname;
		}
		catch (Exception ec){ Logger.log("TaskpadRenameListener Task list rename failed: " + ec.getMessage()); }
	}
}
