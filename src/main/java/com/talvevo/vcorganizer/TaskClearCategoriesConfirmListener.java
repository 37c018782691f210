package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class TaskClearCategoriesConfirmListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	TaskClearCategoriesConfirmListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which){
        case DialogInterface.BUTTON_POSITIVE:
        	// Passes an empty string and true. TaskAddCategoriesListener passes its text and false.
        	owner.setItemCategories("", true);
        	break;
        case DialogInterface.BUTTON_NEGATIVE:
        	break;
        }
    }
}
