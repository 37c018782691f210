/*
 * Imports events only while the screen is off, under a partial wake lock, by running
 * ImportEventsTask in the background. If the screen is on, the import is rescheduled through
 * AppUtils.scheduleEventImport and the service stops itself. onDestroy releases the lock held in
 * the field.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class ImportServiceEvents extends Service {
	  Context context ;
	  private PowerManager.WakeLock wakeLock;

	  private void handleIntent(Intent intent) {
		  
		  	Logger.log("ImportServiceEvents handleIntent");
		         context = this;
		         // On API 7 and up, the ScreenState.isScreenOn2 check below overrides this value.
		         boolean isScreenOn=	AppUtils.isReady();
		         Logger.log("isScreenOn:"+isScreenOn);
		         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
		        	 isScreenOn=ScreenState.isScreenOn2(this);
		        	 Logger.log("Version 7 isScreenOn:"+isScreenOn);
		         }
		         
		         if(isScreenOn)
		         {
		        	 Logger.log("Screen was on, skip this import and set the alarm again");
		        	 AppUtils.scheduleEventImport(context);
		        	 stopSelf();
		         }
		         else
		         {
		        	 PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			         // Each service instance builds one lock and acquires it again on any repeated
			         // start.
			         if (wakeLock == null)
				         wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationService");
			         AppUtils.acquireWakeLock(wakeLock);
		        	 AsyncTask<Void, Integer, Void> task = new ImportEventsTask(this);
		        	 
		        	 //below is only available in api 11+
		        	 
		        		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		        		{
		        			
		        			ViewUtils.executeTask(task);
		    		        	
		        		}
		        		else
		        			task.execute((Void[]) null);
		         }
	  }

	 
	  @Override
	  public void onStart(Intent intent, int startId) {
	    // Both start callbacks route here; onStartCommand skips super, so a start is not handled
	    // twice.
	    handleIntent(intent);
	  }


	@Override
	public IBinder onBind(Intent intent) {
		return null;

	}


	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

	    handleIntent(intent);
	    // Not restarted if killed; scheduleEventImport arranges later runs.
	    return START_NOT_STICKY;
	  }
	
	@Override
	public void onDestroy() {
		  super.onDestroy();
		  Logger.log("ImportServiceEvents Release Lock");
	        // The lock is null if the service stopped on the screen-on path before creating one.
	        AppUtils.releaseWakeLock(wakeLock);
	}
	
	
}
