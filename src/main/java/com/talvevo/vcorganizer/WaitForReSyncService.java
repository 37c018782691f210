/*
 * Runs a service that, on each start, holds a partial wake lock and starts a WaitForReSyncTask in
 * the background; onDestroy releases the lock. START_NOT_STICKY means a killed service is not
 * recreated until something starts it again.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class WaitForReSyncService extends Service {
  
   
 	Context context;
 	private PowerManager.WakeLock wakeLock;
 	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		Logger.log("WaitForReSyncService handleIntent");
		context = this;
		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is made on the first start and acquired on each. onDestroy releases it.
		if (wakeLock == null)
			wakeLock = mPowerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Wait For ReSync Service");
		AppUtils.acquireWakeLock(wakeLock);
		AsyncTask<Void, Void, Void> checkReSyncTask = new WaitForReSyncTask(this);
		 // On API 11 and later the task goes through ViewUtils.executeTask; older releases call
		 // execute directly.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
              ViewUtils.executeTask(checkReSyncTask); 
         } else {
        	 checkReSyncTask.execute((Void[])null);  
         }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("NotificationService Release Lock");
		AppUtils.releaseWakeLock(wakeLock);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return START_NOT_STICKY;
	}
	
}
