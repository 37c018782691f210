/*
 * Click handler for NoteSync's sync button. With a buddy checked it shows the full sync dialog for
 * that buddy; otherwise it runs checkOverwriteSync and then either starts a Bluetooth sync,
 * leaving the button enabled, or tests the entered address in a NoteSyncCheckConnectionTask.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.talvevo.vcorganizer.messaging.Buddy;
import com.talvevo.vcorganizer.messaging.BuddyViews;

class SyncButtonListener implements View.OnClickListener  {
	final NoteSync sync;

	SyncButtonListener(NoteSync noteSync) {
		sync=noteSync;
	}
	
    @Override
	public void onClick(View v) {
		Buddy buddy = sync.getCheckedBuddy();
        if(buddy==null)
        {
            sync.checkOverwriteSync();
            if (sync.bluetoothSync) {
                sync.startBluetoothSync();
                return;
            }
            // NoteSyncCheckConnectionTask.onPostExecute enables it again, which stops a second check from starting
            // while one runs.
            sync.syncOkButton.setEnabled(false);
            AsyncTask<Void, Void, Boolean> syncTask=new NoteSyncCheckConnectionTask(sync);
            // From Honeycomb on the task is handed to ViewUtils.executeTask; older releases call
            // execute directly.
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
            {
    			ViewUtils.executeTask(syncTask);
            }
            else
            {
            	syncTask.execute((Void[])null);
            }   
        }
        else
        {
        	BuddyViews.showOutlookFullSyncDialog(sync, buddy);
        }
    }   
}
