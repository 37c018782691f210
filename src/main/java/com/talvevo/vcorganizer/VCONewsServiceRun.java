package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background run of the news check: NewsServiceTask waits, then stops the service when news ran
 * recently or fetches them. The code names no news source, so a fetch only ends the run.
 */
public class VCONewsServiceRun extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread(new NewsServiceTask(this)).start();
		return START_NOT_STICKY;
	}

	final void fetchNews() {
		Logger.log("VCONewsServiceRun fetchNews: no news source");
		stopSelf();
	}
}
