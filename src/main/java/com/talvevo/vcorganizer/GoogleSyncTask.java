/*
 * Runs one Google Tasks sync for GoogleSyncService on a background thread and then stops the
 * service. doInBackground delegates to runSync, which syncs only when AppUtils.isFirstRun is
 * false, Wi-Fi is connected and the screen is off. Otherwise runSync schedules a retry alarm whose
 * delay grows with the shared AppUtils.eventCount. onPostExecute delegates to onSyncComplete,
 * which calls stopSelf on the service.
 */
package com.talvevo.vcorganizer;

import android.os.AsyncTask;
import android.os.Build;

import java.util.Calendar;

class GoogleSyncTask extends AsyncTask<Void, Void, Void> {
    final GoogleSyncService syncService;

    GoogleSyncTask(GoogleSyncService syncService) {
        super();
        this.syncService = syncService;
    }

    protected Void runSync(Void... vArr) {
        Logger.log("doInBackground isSyncInProgress:" + AppUtils.isFirstRun);
        Boolean tryAgainLater;
        boolean isScreenOn = AppUtils.isReady();
        Logger.log("isScreenOn:" + isScreenOn);
        // ECLAIR_MR1 is API level 7, so on that release and later the ScreenState result replaces
        // the AppUtils.isReady value.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            isScreenOn = ScreenState.isScreenOn2(this.syncService.context);
            Logger.log("Version 7 isScreenOn:" + isScreenOn);
        }



        if (AppUtils.isFirstRun) {
            tryAgainLater = true;
            Logger.log("Outlook isSyncInProgres, try again later");
        } else if (!AppUtils.isWifiConnected(syncService.context)) {
            tryAgainLater = true;
            Logger.log("No WiFi Network, try again later");
        } else {
            if (!isScreenOn) {
                TaskDatabase taskDB = null;
                try {
                    Logger.log("===== GoogleSyncService Executing");

                    taskDB = new TaskDatabase(syncService.context);
                    taskDB.open();
                    // isCalendarLoaded is true only while the database is open for the sync, and
                    // it is reset on both success and failure.
                    AppUtils.isCalendarLoaded = true;
                    if (AppSettings.isGoogleTasksAutoSync(taskDB)) {
                        GoogleTasksSync.syncGoogleTasks(null, taskDB, null);
                    } else {
                        Logger.log("Autosync is not enabled, skip sync");
                    }
                    taskDB.close();
                    Logger.log("===== Done");
                    AppUtils.isCalendarLoaded = false;
                    tryAgainLater = false;
                } catch (Exception e) {
                    // A failed sync is logged and not retried, since tryAgainLater is false here.
                    tryAgainLater = false;
                    AppUtils.isCalendarLoaded = false;
                    Logger.log("GoogleSyncService Error:" + e.getMessage());
                    if (taskDB != null) {
                        taskDB.close();
                    }
                }
            } else {
                tryAgainLater = true;
                Logger.log("Screen was on, try again later");
            }
        }
        if (tryAgainLater) {
            AppUtils.eventCount += 1;
            Logger.log("GoogleSyncService tryAgainLater:" + tryAgainLater);
            Logger.log("GoogleSyncService googleSynTryCount:" + AppUtils.eventCount);
            Calendar nextSync = Calendar.getInstance();
            // Back-off by attempt count: attempts 1 and 2 wait googleSyncDelay minutes, 3 and 4
            // wait 15 minutes, 5 and 6 wait one hour, and from 7 on no alarm is set.
            if (AppUtils.eventCount > 2) {
                if (AppUtils.eventCount <= 4) {
                    nextSync.add(Calendar.MINUTE, 15);
                } else if (AppUtils.eventCount <= 6) {
                    nextSync.add(Calendar.HOUR,  1);
                } else {
                    tryAgainLater = false;
                    Logger.log("GoogleSyncService, too many try, give up");
                }
            } else {
                nextSync.add(Calendar.MINUTE,  AppUtils.googleSyncDelay);
            }
            if (tryAgainLater) {
                AppUtils.setNextGoogleSyncAlarm(null, syncService.context, nextSync);
            }
        }
        return null;
    }

    protected void onSyncComplete(Void result) {
        Logger.log("onPostExecute");
        this.syncService.stopSelf();

    }


    @Override
    protected Void doInBackground(Void... params) {
        return runSync(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSyncComplete(result);
    }
}
