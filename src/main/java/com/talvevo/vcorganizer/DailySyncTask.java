/*
 * Runs the daily background sync for a RecurringService. Nothing is done while AppUtils.isFirstRun
 * is true. Otherwise it opens a TaskDatabase and syncs the calendar if that setting is positive,
 * then reloads. It then imports contacts and events if each is switched on, schedules a Google
 * task sync, and rebuilds the calendar cache if the cache is on. doInBackground and onPostExecute
 * only delegate to syncInBackground and finishSync, and the service is stopped once the background
 * work returns.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.Calendar;

class DailySyncTask extends AsyncTask<Void, Void, Void> {

    final RecurringService service;

    DailySyncTask(RecurringService service) {
        this.service = service;
    }

    protected Void syncInBackground(Void... args) {
        Logger.log("doInBackground isSyncInProgress:" + AppUtils.isFirstRun);
        // When this guard is false, onPostExecute still runs, so the service stops without
        // syncing.
        if (!AppUtils.isFirstRun) {
            try {
                Logger.log("===== Executing");
                TaskDatabase db = new TaskDatabase(service.context);
                db.open();
                try {
                Handler emptyHandler = null;
                // Calendar sync and reload are not inside their own try, so a failure there skips
                // every later step and goes straight to the close and the outer log.
                if (AppSettings.getSyncCalendar(db) > 0) {
                    db.syncCalendar(emptyHandler);
                }
                db.reload();
                // Contacts, events and the Google alarm each have a separate try, so a failure in
                // one is logged and the next step still runs.
                try {
                    if (AppSettings.getImportContacts(db) == 1) {
                        db.importContacts(0, null, false, false, null, null);
                    }
                } catch (Exception ex) {
                    Logger.log("Daily Import Contact Error:" + ex.getMessage());
                }
                try {
                    if (AppSettings.getImportEvents(db) == 1) {
                        Calendar cal1 = Calendar.getInstance();
                        Calendar cal2 = Calendar.getInstance();
                        // The import window starts one week before the current time and ends one
                        // year after it, and both ends are formatted with seconds.
                        cal1.add(Calendar.WEEK_OF_YEAR, -1);
                        cal2.add(Calendar.YEAR, 1);
                        db.importEvents(AppUtils.formatDateTimeWithSeconds(cal1), AppUtils.formatDateTimeWithSeconds(cal2), null, false);
                    }
                } catch (Exception ex) {
                    Logger.log("Daily Import Event Error:" + ex.getMessage());
                }
                try {
                    if (AppSettings.isSyncGoogleTask(db) == true) {
                        Calendar cal1 = Calendar.getInstance();
                        // The Google sync alarm is set for five minutes from now rather than run
                        // at once.
                        cal1.add(Calendar.MINUTE, 5);
                        AppUtils.setNextGoogleSyncAlarm(db, service.context, cal1);
                        Logger.log("Daily Sync alarm is started, google sync will be started in 5 minutes");
                    }
                } catch (Exception ex) {
                    Logger.log("Set Next Google Sync Error:" + ex.getMessage());
                }
                if (CalendarCache.isCacheOn(db)) {
                    CalendarCache.rebuildCache(service.context);
                }
                } finally {
                    // Closing in finally releases the database even when the cache rebuild or a
                    // reload throws; the outer catch then only logs the message.
                    db.close();
                }
                Logger.log("===== Done");
            } catch (Exception ex) {
                Logger.log("Daily Sync Error:" + ex.getMessage());
            }
        }
        return null;
    }

    protected void finishSync(Void result) {
        Logger.log("onPostExecute");
        service.stopSelf();
    }

    @Override
    protected Void doInBackground(Void... args) {
        return syncInBackground(args);
    }

    @Override
    protected void onPostExecute(Void result) {
        finishSync(result);
    }
}
