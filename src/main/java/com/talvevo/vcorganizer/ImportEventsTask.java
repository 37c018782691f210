/*
 * Imports calendar events into TaskDatabase on a background thread, then from onPostExecute starts
 * the widget update service and stops the owning ImportServiceEvents. The import is skipped when
 * AppUtils.isFirstRun or AppUtils.isNightMode is set, but the widget update and stop still follow.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

import java.util.Calendar;

class ImportEventsTask extends AsyncTask<Void, Integer, Void> {
	
	final ImportServiceEvents activity;
	ImportEventsTask(ImportServiceEvents _activity){
		activity = _activity;
	}

	@Override
	protected Void doInBackground(Void... params) {
		
        
        Logger.log("ImportServiceEvents doInBackground isSyncInProgress:" + AppUtils.isFirstRun);
        
        if (AppUtils.isFirstRun || AppUtils.isNightMode){
        	return null;
        }
		
		try{
			
			Logger.log("===== Executing");
			
			TaskDatabase db = new TaskDatabase(activity.context);
			db.openDb();
			
				
			try {
				
				// The window runs from 12 weeks before now to 104 weeks after now, and both ends
				// are formatted with seconds.
				Calendar startCal = Calendar.getInstance();
				Calendar endCal = Calendar.getInstance();
				
				//down 12 weeks
				startCal.add(Calendar.WEEK_OF_YEAR, -12);
				//up 2 Years
				endCal.add(Calendar.WEEK_OF_YEAR, 104);
				
				db.importEvents(AppUtils.formatDateTimeWithSeconds(startCal),AppUtils.formatDateTimeWithSeconds(endCal),null,true);
				
	
				
			} catch (Exception e) {
				
				// Logged here so closeDb still runs after a failed import.
				Logger.log("Import Event Error:" + e.getMessage());
				
			}
			
			db.closeDb();
			
			Logger.log("===== Done");



		} catch (Exception e) {
			
			Logger.log("Import Events Db Error:" + e.getMessage());
			
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		Logger.log("ImportServiceEvents onPostExecute");
		
		AppUtils.startUpdateWidgetsService(activity.context);
		
		activity.stopSelf();
		
	}

}
