/*
 * Checks that the saved sync address still belongs to the saved hostname: doInBackground resolves
 * syncRecord.address and compares it via isSameHost, then onPostExecute starts the sync on a match
 * or searches for hosts otherwise.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class HostnameLookupTask extends AsyncTask<Void, Void, Boolean> {

    final NoteSync sync;

    HostnameLookupTask(NoteSync noteSync) {
        sync=noteSync;
    }

    protected Boolean doInBackground(Void... params) 
    {
		Logger.log("AsyncGetHostnameFromIP doInBackground");
		
		String hostName=sync.getHostnameFromIp(sync.syncRecord.address);
		return sync.isSameHost(sync.syncRecord.hostname, hostName);
    }

    protected void onPostExecute(Boolean success) {
    	if(success)
    	{
            sync.startSync();
    	}
    	else
    	{
            sync.searchAddresses();
    	}
    }
}
