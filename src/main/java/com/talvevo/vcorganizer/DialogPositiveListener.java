/*
 * Confirmation handler: the positive button asks the owner to delete its rows, and the negative or
 * any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class DialogPositiveListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	DialogPositiveListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
        case DialogInterface.BUTTON_POSITIVE:
               owner.deleteRows();
               break;

        case DialogInterface.BUTTON_NEGATIVE:
               break;
        }
    }
}
