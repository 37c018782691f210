/*
 * Imports contacts into TaskDatabase on a background thread, then stops the owning
 * ImportServiceContacts from onPostExecute. Nothing is imported when AppUtils.isFirstRun or
 * AppUtils.isLicensed is set, but stopSelf still runs.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class ImportContactsTask extends AsyncTask<Void, Integer, Void> {
	
	final ImportServiceContacts activity;
	ImportContactsTask(ImportServiceContacts _activity){
		activity = _activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
        
        Logger.log("ImportServiceContacts doInBackground isSyncInProgress:" + AppUtils.isFirstRun);

		if (AppUtils.isFirstRun || AppUtils.isLicensed){
			return null;
		}
		
		try{
			
			Logger.log("===== Executing");
			
			TaskDatabase db = new TaskDatabase(activity.context);
			db.openDb();
			
				
			// An import failure is logged here so closeDb still runs; a failure opening the
			// database is dropped without a log.
			try {
				
				db.importContacts(0, null, false, true, null, null);
	
				
			} catch (Exception e) {
				
				Logger.log("Import Contact Error:" + e.getMessage());
				
			}
			
			db.closeDb();
			
			Logger.log("===== Done");



		} catch (Exception e) {
			
		
			
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		Logger.log("ImportServiceContacts onPostExecute");
		activity.stopSelf();
		
	}

}
