/*
 * Starts a StartAppRunnable, built with this service, on a background thread named
 * "startAppService" when the service is created. START_NOT_STICKY means the system does not
 * restart it after killing it.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class StartAppService extends Service {
	
	Context context;
	
	 private Runnable workerTask = new StartAppRunnable(this);

		
	public IBinder onBind(Intent intent) {
		
		return null;
	}

	@Override
	public void onCreate() {
		context = this;
		                
		Thread thr = new Thread(null, workerTask, "startAppService");	
		thr.start();
		
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		return Service.START_NOT_STICKY;
	}


	@Override
	public void onDestroy() {	
		Logger.log("StartApp Servcie OnDestory");
	}
		

}
