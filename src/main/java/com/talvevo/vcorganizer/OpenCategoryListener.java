/*
 * Dialog button handler that closes the dialog and starts the VCCategory activity from the owner's
 * context, whichever button was tapped.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.content.Intent;

class OpenCategoryListener implements DialogInterface.OnClickListener {
	final TaskListAdapter owner;

	OpenCategoryListener(TaskListAdapter p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            Intent intent = new Intent(owner.context, VCCategory.class);
            owner.context.startActivity(intent);			    
    }
}
