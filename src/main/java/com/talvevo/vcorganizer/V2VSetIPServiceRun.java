/*
 * Starts a SendIpThread as soon as the service is created. Start requests do nothing else and ask
 * not to be restarted.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class V2VSetIPServiceRun extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// The thread is started in onCreate, so it starts once per service instance, not once per
		// start request.
		new SendIpThread(this, this).start();
	}

	@Override
	public void onDestroy() {
		Logger.log("V2VSetIPServiceRun onDestory");
		return;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

}
