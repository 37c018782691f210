package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * The positive button passes false to updateStatus, and any other button changes nothing.
 */
class ConfirmDisableListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	ConfirmDisableListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	switch (which){
        case DialogInterface.BUTTON_POSITIVE:
        	owner.updateStatus(false);
        	break;
    	case DialogInterface.BUTTON_NEGATIVE:
    		break;
    	}
    }
}
