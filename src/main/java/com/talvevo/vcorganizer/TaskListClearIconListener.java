/*
 * Dialog button handler that closes the dialog and passes an empty icon path to the owner's
 * setIcon.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskListClearIconListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;
	
	TaskListClearIconListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	 @Override
     public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            owner.setIcon("");
     }
}
