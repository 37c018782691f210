/*
 * Handles each start request by taking a partial wake lock, reading an item type from the intent
 * extras into a field, and handing the work to an AddNotificationTask that runs off the main
 * thread. Both start entry points go to handleIntent, and onDestroy releases the wake lock.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;

public class AddNotification2BufferService extends Service {

	Context context;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Called for every start request, so the other fields are overwritten each time. The wake lock
	 * is made on the first start and acquired on each; onDestroy releases it.
	 */
	private void handleIntent(Intent intent) 
	{
		Logger.log("AddNotification2BufferService handleIntent");

		context = this;

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		int lockType = PowerManager.PARTIAL_WAKE_LOCK;

		if (wakeLock == null)
			wakeLock = pm.newWakeLock(lockType, AddNotification2BufferService.class.getSimpleName());
		AppUtils.acquireWakeLock(wakeLock);	

		try
		{
			// If the intent or its extras are null, the exception sets the type to -1, but a
			// missing ITEM_TYPE key returns 0 from getInt without throwing.
			Bundle extras = intent.getExtras(); 
			itemType = extras.getInt("ITEM_TYPE");
		}
		catch(Exception ex)
		{
			itemType = -1;
		}

		Logger.log("itemType:" + itemType);

		// itemType is already set at this point, so the task is built after the service state it
		// may read.
		AsyncTask<Void, Void, Void> task = new AddNotificationTask(this);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			ViewUtils.executeTask(task);
		}
		else
		{
			task.execute((Void[]) null);
		}		
	}

	@Override
	public void onDestroy() 
	{
		super.onDestroy();		

		try
		{
			Logger.log("AddNotification2BufferService Release Lock");
			AppUtils.releaseWakeLock(wakeLock);
		}
		catch(Exception ex)
		{
			Logger.log("Release Lock Error:" + ex.getMessage());
		}
	}

	@Override
	public IBinder onBind(Intent intent) 
	{
		return null;
	}

	int itemType = -1;

	/**
	 * Because onStartCommand is overridden and does not call super, only this older entry point or
	 * onStartCommand runs for a start, never both, so handleIntent runs once per request.
	 */
	@Override

	public void onStart(Intent intent, int startId) {
		this.handleIntent(intent);		
	}

	@Override

	public int onStartCommand(Intent intent, int flags, int startId) {
		this.handleIntent(intent);

		// START_NOT_STICKY means a killed service is not recreated unless new starts are pending.
		return Service.START_NOT_STICKY;
	} 
}
