/*
 * Refreshes the app widgets once when the service is created, then stops itself. The refresh runs
 * only when a shared change flag in AppUtils is set, and it is skipped entirely while
 * AppUtils.isFirstRun is true. onStartCommand does no work and asks not to be restarted.
 */
package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class UpdateWidgetsService extends Service {
	Context context;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// While the first-run sync is in progress, the service quits before touching the database.
		if (AppUtils.isFirstRun) {
			Logger.log("UpdateWidgetsService, Skip as sync in progress");
			stopSelf();
			return;
		}
		
		Logger.log("UpdateWidgetsService onCreate");

		context = this;
		try {
			// The widget update is done only if at least one of these shared change flags is set.
			if (AppUtils.eventsChanged || AppUtils.tasksChanged || AppUtils.notesChanged
					|| AppUtils.isDirty || AppUtils.contactsChanged) {
				TaskDatabase database = new TaskDatabase(context);
				database.open();
				// The finally block releases the database even when updateWidgets throws.
				try {
					database.updateWidgets((String) null);
				} finally {
					database.release();
				}
			}
			stopSelf();
		} catch (Exception ex) {
			Logger.log("UpdateWidgetsService Error:" + ex.getMessage());
		}
		// Reached after the catch as well, so the service also stops after an error.
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		Logger.log("UpdateWidgetsService onDestroy");
		return;
	}
}
