/*
 * Deletes recurring calendar events for one action code, passed straight to
 * calendarDb.deleteRecurring with the handler, and reports through the owning SettingsSyncEvent
 * activity. The order in run is fixed: take the lock, delete, dismiss progress, pick a notice
 * title from the action code, show the notice, release the lock.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

/**
 * Runs a recurring-event delete off the UI thread under a wake lock, then dismisses progress and
 * shows a completion notice.
 */
class RecurringDeleteThread extends Thread {
    final SettingsSyncEvent activity;
    Handler handler;
    int action;

    RecurringDeleteThread(final SettingsSyncEvent activity, Handler handler, int action) {
        this.activity = activity;
        this.handler = handler;
        this.action = action;
    }

    public void run() {
        PowerManager.WakeLock wakeLock = null;

        try {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");

            AppUtils.acquireWakeLock(wakeLock);
        } catch (Exception e) {
            Logger.log("Cannot Lock the Screen:" + e.getMessage());
        }

        // The delete finishes before dismissProgress is called, so progress stays visible for the
        // whole delete.
        activity.calendarDb.deleteRecurring(handler, action);
        activity.dismissProgress();

        // -1 deletes all recurring events, the others one period each
        String title = "";
        if (action == -1) {
            title = activity.getString(R.string.delete_all_recurring);
        }
        if (action == 5) {
            title = activity.getString(R.string.delete_yearly);
        }
        if (action == 2) {
            title = activity.getString(R.string.delete_monthly);
        }
        if (action == 1) {
            title = activity.getString(R.string.delete_weekly);
        }
        if (action == 0) {
            title = activity.getString(R.string.delete_daily);
        }

        activity.showNotice(title, activity.getString(R.string.commpleted_successfully));

        AppUtils.releaseWakeLock(wakeLock);
    }
}
