/*
 * Waits 30 seconds off the UI thread, then checks whether the sync session is still waiting for a
 * reply and, if it is, aborts the sync. The context and settings fields must be set before
 * execute.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.AsyncTask;

import com.talvevo.vcorganizer.messaging.SyncMessageSender;

public class SyncReplyTask extends AsyncTask<Void, Void, Void> {
	
	public Context context;
	public SyncSession settings;
	
	@Override protected Void doInBackground(Void... arg0) {
		try {
			Logger.log("Check Sync Reply Thread Started.");
			// The wait is 30000 ms; an interrupt ends it early and is ignored, and the check in
			// onPostExecute still runs.
			Thread.sleep(30000);
		} catch (Exception ex) {}  
		return null;
	}
	
	@Override protected void onPostExecute(Void arg0) {
		Logger.log("onPostExecute");
		Logger.log("Check Sync Reply Thread is checking reply flag.");
        try {
        	// cancelSync still being true after the wait means no reply has arrived; a null
        	// settings throws and is logged.
        	if (settings.cancelSync) {
				Logger.log("VCO is still waiting for reply from Outlook, abort.");
        		SyncMessageSender.abortSync(context);
        	}
        	else {
				Logger.log("VCO has received reply from Outlook.");
        	}
        } catch (Exception ex) {
			Logger.log("onPostExecute Error:" + ex.getMessage());
        }
    }
	 
}
