package com.talvevo.vcorganizer;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

/**
 * Runs SyncTask while holding a partial wake lock, which keeps the CPU running with the screen
 * off. The lock is made on the first start and kept for later ones; it is released when the
 * service is destroyed.
 */
public class GoogleSyncService extends Service {
	Context context;
    private PowerManager.WakeLock wakeLock;

    private void handleIntent(Intent intent) {
    	Logger.log("GoogleSyncService handleIntent");
    	context = this;
        PowerManager pm =  (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        if (wakeLock == null)
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GoogleSyncService");
        AppUtils.acquireWakeLock(wakeLock);

        AsyncTask<Void, Void, Void> task = new GoogleSyncTask(this);
		// API 11 and up goes through ViewUtils.executeTask. Older platforms use plain execute.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			ViewUtils.executeTask(task);
		} else {
			task.execute((Void[]) null);
		}

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("GoogleSyncService Release Lock");
       AppUtils.releaseWakeLock(wakeLock);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        handleIntent(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        handleIntent(intent);
        // The service is not restarted by the system if it is killed.
        return Service.START_NOT_STICKY;
    }
}
