/*
 * Dialog button handler whose only action is to dismiss the dialog, whichever button was pressed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	CloseDialogListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
	 @Override
     public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
     }
}
