/*
 * Dialog click handler that dismisses the dialog on any button and changes no data.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	DismissDialogListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
       dialog.dismiss();
    }
}
