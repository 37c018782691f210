/*
 * Runs a V2VServerThread for the service's lifetime. It starts the thread on a start request
 * unless the static started flag is set, and stops it in onDestroy. The static flags serverRunning
 * and started are cleared here on destroy and can be read by other classes; for example,
 * V2VSyncClient checks serverRunning.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class V2VServerService extends Service {
	Context context = null;
	public static boolean serverRunning = false;
	public static String serverAddress;
	/**
	 * This flag, not serverRunning, guards startThread in onStartCommand.
	 */
	public static boolean started = false;
	private V2VServerThread server = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		server = new V2VServerThread(this, this);
	}

	@Override
	public void onDestroy() {
		try {
			Logger.log("V2VServerService onDestory");
			serverRunning = false;
			started = false;
			// Exceptions are swallowed, so super.onDestroy still runs.
			server.stopThread();
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!started) {
			server.startThread();
		}
		return START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

}
