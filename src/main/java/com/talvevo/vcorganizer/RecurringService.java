/*
 * Service that, on each start, takes a partial wake lock through AppUtils and runs DailySyncTask,
 * and asks the system not to recreate it if it is killed. The wake lock is created once per
 * service instance and released in onDestroy.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class RecurringService extends Service {

	private android.os.PowerManager.WakeLock wakeLock;
	Context context;
	
	/**
	 * onStartCommand is overridden without calling super, so onStart is not reached through it and
	 * each start runs this once.
	 */
	private void handleIntent(Intent intent)
	{
		Logger.log ("RecurringService handleIntent");
		context = this;
		PowerManager manager  = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		if (wakeLock == null)
			wakeLock = manager.newWakeLock (PowerManager.PARTIAL_WAKE_LOCK, "RecurringService");
		AppUtils.acquireWakeLock(wakeLock);
		
		AsyncTask<Void,Void,Void> task;
		task = new DailySyncTask(this);
		
		// From Honeycomb on, the task goes through ViewUtils.executeTask; older releases call
		// execute directly.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ViewUtils.executeTask (task);
		}else
			task.execute((Void[])null);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log ("RecurringService Release Lock");
		AppUtils.releaseWakeLock(wakeLock);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
        // Tells the system to not try to recreate the service after it has been killed.
        return START_NOT_STICKY;
    }
}
