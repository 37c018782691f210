package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * The positive button passes true to updateStatus, and any other button changes nothing.
 */
class ConfirmEnableListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	ConfirmEnableListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	switch (which){
        case DialogInterface.BUTTON_POSITIVE:
        	owner.updateStatus(true);
        	break;
    	case DialogInterface.BUTTON_NEGATIVE:
    		break;
    	}
    }
}
