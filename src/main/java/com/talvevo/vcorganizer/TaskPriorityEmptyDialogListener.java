/*
 * Dialog button handler with an empty body, so any button click leaves the owner and its data as
 * they were.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskPriorityEmptyDialogListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	TaskPriorityEmptyDialogListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
