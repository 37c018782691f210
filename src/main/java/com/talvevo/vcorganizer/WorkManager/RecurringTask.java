/*
 * Performs the daily maintenance pass for RecurringWorker off the main thread, under a partial
 * wake lock and one open ContactDatabase. The steps run in order: calendar sync when enabled,
 * runDailyMaintenance, optional contact import, optional event import, an optional Google task
 * sync alarm five minutes out, and a calendar cache rebuild. Each of the three optional import and
 * alarm steps catches its own errors, so one failure does not stop the others. A throw from the
 * sync, the maintenance or the cache rebuild ends the pass. The whole pass is skipped while a sync
 * is flagged as running.
 */
package com.talvevo.vcorganizer.WorkManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.PowerManager;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.CalendarCache;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;

import java.util.Calendar;

class RecurringTask extends AsyncTask<Void, Void, Void> {
    final RecurringWorker worker;

    RecurringTask(RecurringWorker recurringWorker) {
        worker = recurringWorker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.log("RecurringWorker doInBackground isSyncInProgress:" + AppUtils.isSyncInProgress);
        // Checked before any resource is acquired, so returning here leaves nothing to release.
        if (AppUtils.isSyncInProgress) {
            return null;
        }

        PowerManager.WakeLock wakeLock = null;
        ContactDatabase db = null;

        try {
            wakeLock = ((PowerManager) worker.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "RecurringService");

            AppUtils.acquireWakeLock(wakeLock);

            Logger.log("===== Executing");
            db = new ContactDatabase(worker.getApplicationContext());
            db.open();

            // Any value above zero turns the calendar sync on.
            if (NetworkUtils.getSyncCalendar(db) > 0) {
                db.syncCalendars((Handler) null);
            }

            db.runDailyMaintenance();

            try {
                if (NetworkUtils.getImportContacts(db) == 1) {
                    db.importContacts(0, null, false, false, null, null);
                }
            } catch (Exception ex) {
                Logger.log("Daily Import Contact Error:" + ex.getMessage());
            }

            try {
                if (NetworkUtils.getImportEvents(db) == 1) {
                    Calendar min = Calendar.getInstance();
                    Calendar max = Calendar.getInstance();
                    // The import window runs from one week before now to one year after now, and
                    // both ends are formatted with seconds.
                    min.add(Calendar.WEEK_OF_YEAR, -1);
                    max.add(Calendar.YEAR, 1);
                    db.importEvents(AppUtils.formatDateTimeWithSeconds(min), AppUtils.formatDateTimeWithSeconds(max), null, false);
                }
            } catch (Exception ex) {
                Logger.log("Daily Import Event Error:" + ex.getMessage());
            }

            try {
                if (NetworkUtils.isSyncGoogleTask(db)) {
                    Calendar nextCalendar = Calendar.getInstance();
                    // The alarm is set five minutes from now, so the Google sync runs later and
                    // not inside this pass.
                    nextCalendar.add(Calendar.MINUTE, 5);
                    AppUtils.setNextGoogleSyncAlarm(db, worker.getApplicationContext(), nextCalendar);
                    Logger.log("Daily Sync alarm is started, google sync will be started in 5 minutes");
                }
            } catch (Exception ex) {
                Logger.log("Set Next Google Sync Error:" + ex.getMessage());
            }

            if (CalendarCache.isCacheOn(db)) {
                CalendarCache.rebuildCache(worker.getApplicationContext());
            }

            Logger.log("===== Done");
        } catch (Exception ex) {
            Logger.log("RecurringWorker doWork Error:" + ex.getMessage());
        } finally {
            // The database is closed before the wake lock is released; either may be null if the
            // code threw before creating it.
            if (db != null) {
                db.close();
            }
            if (wakeLock != null) {
                AppUtils.releaseWakeLock(wakeLock);
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.log("onPostExecute");
    }
}
