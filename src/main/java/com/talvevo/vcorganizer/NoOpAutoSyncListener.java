/*
 * Dialog button handler that takes no action on any button, so the click changes no state.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoOpAutoSyncListener implements DialogInterface.OnClickListener {
	final AutoSyncManage owner;

	NoOpAutoSyncListener(AutoSyncManage p_owner)
	{
		owner = p_owner;
	}
	
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do nothing
        return;
    }
}
