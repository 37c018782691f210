/*
 * Recreates calendar events for one recurrence option on a worker thread while holding a screen
 * wake lock. run maps the option index given at construction to a period code and passes it with
 * the handler to the activity's calendarDb.recreateEvents. It then dismisses the activity's
 * progress and shows a completed notice before releasing the lock.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Handler;
import android.os.PowerManager;

class RecreateEventsThread extends Thread {
    final SettingsSyncEvent activity;
    Handler handler;
    int period;

    RecreateEventsThread(final SettingsSyncEvent activity, Handler handler, int period) {
        this.activity = activity;
        this.handler = handler;
        this.period = period;
    }

    public void run() {
        PowerManager.WakeLock wakeLock = null;

        try {
            PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
            // A failure to get the service, create the lock or acquire it is only logged; the work
            // still runs, and releaseWakeLock may then be passed null.
            wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "My Tag");

            AppUtils.acquireWakeLock(wakeLock);
        } catch (Exception e) {
            Logger.log("Cannot Lock the Screen:" + e.getMessage());
        }

        // maps the chosen option to the recurrence period code
        int localPeriod = -1;
        // The options map in reverse order: option 0 gives code 5, option 1 gives 2, option 2
        // gives 1 and option 3 gives 0.
        switch(period) {
            case 0:
                localPeriod = 5;
                break;
            case 1:
                localPeriod = 2;
                break;
            case 2:
                localPeriod = 1;
                break;
            case 3:
                localPeriod = 0;
                break;
        }
        // Any other option stays -1 and skips recreation, yet dismissProgress and the success
        // notice still run.
        if ( localPeriod >= 0) {
            activity.calendarDb.recreateEvents(handler, localPeriod);
        }
        activity.dismissProgress();

        activity.showNotice(activity.getString(R.string.recreate_events), activity.getString(R.string.commpleted_successfully));

        AppUtils.releaseWakeLock(wakeLock);
    }
}
