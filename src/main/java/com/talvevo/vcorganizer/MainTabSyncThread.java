/*
 * Synchronizes the database on a worker thread while holding a wake lock. It passes the activity
 * handler for progress messages and the refresh flag from its constructor. If acquiring the lock
 * fails, synchronization goes ahead without it.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

class MainTabSyncThread extends Thread {
    private Handler handler;
    /**
     * Set by the constructor and sent as the third argument of synchronize.
     */
    boolean refresh = false;

    final MainTabActivity activity;

    MainTabSyncThread(MainTabActivity activity, Handler handler, boolean refresh) {
        this.activity = activity;
        this.handler = handler;
        this.refresh = refresh;
    }

    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            final int wakeLockConstant= PowerManager.FULL_WAKE_LOCK| PowerManager.ON_AFTER_RELEASE;
            wakeLock = powerManager.newWakeLock(wakeLockConstant, "My Tag");
            AppUtils.acquireWakeLock(wakeLock);
        } catch (Exception ex) {
            Logger.log("Cannot Lock the Screen:" + ex.getMessage());
        }
        activity.database.synchronize(handler, true, refresh);
        AppUtils.releaseWakeLock(wakeLock);
    }
}
