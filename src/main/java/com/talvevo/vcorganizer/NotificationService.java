/*
 * Takes a partial wake lock and runs NotificationTask in the background on every start, with no
 * screen-state check. The lock is kept in a field so onDestroy can release it.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

public class NotificationService extends Service {
	  Context context ;
	  private PowerManager.WakeLock wakeLock;

	  private void handleIntent(Intent intent) {
		  
		         // obtain the wake lock
		  	Logger.log("NotificationService handleIntent");
		         context = this;
		         PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		         // Created once per service instance and acquired again on each start.
		         if (wakeLock == null)
		        	 wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NotificationService");
		         AppUtils.acquireWakeLock(wakeLock);
		         
		         AsyncTask<Void, Void, Void> task = new NotificationTask(this);
		         
		         //below is only available in api 11+
		         
		 		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		 		{
		 			
		 			ViewUtils.executeTask(task);
		 		        	
		 		}
		 		else
		 			task.execute((Void[]) null);
	  }

	 
	  @Override
	  public void onStart(Intent intent, int startId) {
	    // Reached only where the platform calls onStart; onStartCommand does not call super, so a
	    // start is never handled twice.
	    handleIntent(intent);
	  }


	@Override
	public IBinder onBind(Intent intent) {
		return null;

	}


	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

	    handleIntent(intent);
	    // Not recreated after being killed.
	    return START_NOT_STICKY;
	  }
	
	@Override
	public void onDestroy() {
		  super.onDestroy();
		  Logger.log("NotificationService Release Lock");
	        AppUtils.releaseWakeLock(wakeLock);
	}
	
	  
}
