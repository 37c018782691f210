/*
 * Refreshes calendar events through the activity's calendarDb on a worker thread while holding a
 * screen wake lock. Unlike the recreate and delete threads, run neither dismisses progress nor
 * shows a notice afterwards.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

class RefreshEventsThread extends Thread {
    final SettingsSyncEvent activity;
    Handler handler;

    RefreshEventsThread(final SettingsSyncEvent activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void run() {
        PowerManager.WakeLock wakeLock = null;
        // A failed lock is only logged, and the refresh still runs.
        try {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");

            AppUtils.acquireWakeLock(wakeLock);
        } catch (Exception e) {
            Logger.log("Cannot Lock the Screen:" + e.getMessage());
        }

        activity.calendarDb.refreshEvents(handler);

        AppUtils.releaseWakeLock(wakeLock);
    }
}
