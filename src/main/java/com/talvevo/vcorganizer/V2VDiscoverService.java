/*
 * Starts a V2VDiscoverThread when the service is started and stops it when the service is
 * destroyed. The static running flag is shared with other code and decides whether a start request
 * launches the thread. The service restarts after being killed because onStartCommand returns
 * START_STICKY.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class V2VDiscoverService extends Service {
	Context context = null;
	/**
	 * Cleared in onDestroy; it is never set here, and a start request launches the thread only
	 * while it is false.
	 */
	public static boolean running = false;
	public static String serviceName;

	private V2VDiscoverThread discoverer = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// One thread object is made per service instance, and onStartCommand and onDestroy both
		// rely on it.
		discoverer = new V2VDiscoverThread(this, this);
	}

	@Override
	public void onDestroy() {
		try {
			Logger.log("V2VDiscover onDestroy");
			running = false;
			// Exceptions are swallowed, so super.onDestroy still runs.
			discoverer.stopThread();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!running) {
			discoverer.startThread();
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
