/*
 * Runs a client sync over Wi-Fi. onCreate opens the contact database, initialises shared state,
 * and either starts an InitSyncThread or defers the sync. The sync is deferred while a first run
 * is in progress or the V2V server service is running, up to three times. onStartCommand marks the
 * static syncing flag, and onDestroy clears it and closes the socket and database.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.net.DatagramSocket;

public class V2VSyncClient extends Service {
	Context context;
	ContactDatabase database = null;
	public static boolean syncing = false;
	DatagramSocket socket = null;
	String syncKey = null;
	/**
	 * Static, so it counts deferrals across service instances until a run reaches the branch that
	 * starts the sync.
	 */
	private static int retryCount = 0;
	public static int retryDelay = 0;

	private void handleIntent(Intent intent) {
		Logger.log("V2VSyncClient handleIntent");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		Logger.log("V2VSyncClient onCreate");
		context = this;

		database = new ContactDatabase(context);
		database.open();

		// Runs before the Wi-Fi check, so the database is open even when the service quits at
		// once; onDestroy closes it.
		AppUtils.initCommon(context, database);
		syncKey = AppSettings.getDeviceUniqueId(database);

		if (!AppUtils.isWifiConnected(context)) {
			Logger.log("V2VSyncClient, WiFi is not connected. exit");
			stopSelf();
			return;
		}

		// Deferral delays grow linearly: the first retry passes 300, the second 600 and the third
		// 900. From the fourth deferral on, nothing is rescheduled and the service only stops.
		if (AppUtils.isFirstRun || V2VServerService.serverRunning) {
			retryCount++;
			Logger.log("V2VSyncClient, SyncInProgress and skip this sync, retryCount:"
					+ retryCount);
			if (retryCount <= 3) {
				AppUtils.delayStartClientSyncDefault(database, false, 300 * retryCount, false);
			}
			stopSelf();
		} else {
			// Resetting here gives the next busy period three fresh retries.
			retryCount = 0;
			try {
				Thread initSync = new InitSyncThread(this);
				initSync.start();
			} catch (Exception ex) {
				Logger.log("V2VSyncClient onCreate Error:" + ex.getMessage());
				// The flag is cleared only when creating or starting the thread throws.
				syncing = false;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.log("V2VSyncClient onDestroy");
		syncing = false;

		// The socket may still be null; the resulting exception is swallowed.
		try {
			socket.close();
		} catch (Exception e) {
		}
		try {
			// Nulling the field after release stops a second release in any later call.
			if (database != null) {
				database.close();
				database.release();
				database = null;
			}
		} catch (Exception ex) {
			Logger.log("V2VSyncClient Release database Error:"
					+ ex.getMessage());
		}
	}

	@Override
	public void onStart(Intent intent, int startid) {
		handleIntent(intent);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		Logger.log("V2VSyncClient onStartCommand");
		syncing = true;
		return START_STICKY;
	}

}
