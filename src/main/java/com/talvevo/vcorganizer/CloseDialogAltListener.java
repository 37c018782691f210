/*
 * Dialog button handler that dismisses the dialog on any button and touches nothing else.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CloseDialogAltListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	CloseDialogAltListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int item) {
	   dialog.dismiss();
	}
	
}
