/*
 * Runs SyncSessionManager.handleWaitForResync off the main thread, skipping it while
 * AppUtils.isFirstRun is set. It then stops WaitForReSyncService in onPostExecute, whether the
 * work ran, was skipped or threw.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;

class WaitForReSyncTask extends AsyncTask< Void, Void, Void>{
	final WaitForReSyncService service;
	
	WaitForReSyncTask(WaitForReSyncService s){
		service = s;
	}

	protected Void runSyncInBackground(Void... params){
		Logger.log("WaitForReSyncService doInBackground isSyncInProgress:"+AppUtils.isFirstRun);
		if (AppUtils.isFirstRun == false)
		{
			try
			{
				SyncSessionManager.handleWaitForResync(service.context);
			}
			catch(Exception ex1)
			{
				Logger.log("WaitForReSyncService handleWaitForResync error:"+ex1);
			}
		}
		return null;
	}
	/**
	 * Runs on the main thread after the background step, because onPostExecute delegates here.
	 */
	protected void onSyncFinished(Void param)
	{
		Logger.log("onPostExecute");
		service.stopSelf();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		
		return runSyncInBackground(params);
	}
	
	@Override
	protected void onPostExecute(final Void param) {
		onSyncFinished(param);
	}		
}
