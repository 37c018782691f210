/*
 * Tests the address typed in NoteSync in the background, then re-enables the OK button and starts
 * the sync if the check succeeds or falls back to a host search.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class NoteSyncCheckConnectionTask extends AsyncTask<Void, Void, Boolean> {
	final NoteSync sync;

	NoteSyncCheckConnectionTask(NoteSync noteSync) {
		sync=noteSync;
	}
	
    protected Boolean doInBackground(Void... params) {
    	return(sync.checkConnection(sync.addressEdit.getText().toString()));
    }

    protected void onPostExecute(Boolean success) {
    	sync.syncOkButton.setEnabled(true);
        if (success) {
            sync.startSync();
        } else {
            sync.searchAddresses();
        }   
    }
}
