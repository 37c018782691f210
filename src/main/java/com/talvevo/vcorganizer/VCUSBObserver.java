/*
 * Runs a service that starts a UsbServerTask in the background when it is created. A
 * StopUsbReceiver built with this service is registered for the usbmsg action at the same time.
 * onStartCommand returns START_STICKY, so the system recreates the service after killing it. On
 * destroy it sets stopped, closes serverSocket if one was assigned and unregisters the receiver,
 * ignoring any error.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.net.ServerSocket;

public class VCUSBObserver extends Service {
  
   
 	Context context;
 	StopUsbReceiver stopReceiver;
 	UsbServerTask syncTask;
 	boolean stopped = false;
 	ServerSocket serverSocket;
 	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void handleIntent(Intent intent) {
		Logger.log("VCUSBObserver handleIntent");
		
	}

	@Override
	public void onCreate() {
		Logger.log("VCUSBObserver onCreate");
		context = this;
		stopReceiver = new StopUsbReceiver(this);
		registerReceiver(stopReceiver, IntentFilter.create("usbmsg", "content://vcosync_stop"));
		syncTask = new UsbServerTask(this);
		 // On API 11 and later the task goes through ViewUtils.executeTask; older releases call
		 // execute directly.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			 ViewUtils.executeTask(syncTask); 
         } else {
        	 syncTask.execute((Void[])null);  
         }
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.log("VCUSBObserver onDestroy");
		stopped = true;
		try {
			if(serverSocket != null){
				serverSocket.close();
			}
			if(stopReceiver != null){
				unregisterReceiver(stopReceiver);
			}
		} catch (Exception e) {
			
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		Logger.log("VCUSBObserver onStartCommand");
		return START_STICKY;
	}

}
