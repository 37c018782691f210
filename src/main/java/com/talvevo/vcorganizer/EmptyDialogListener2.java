package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * A click handler with no effect. The owner is stored but not used.
 */
class EmptyDialogListener2 implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	EmptyDialogListener2(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
    }
}
