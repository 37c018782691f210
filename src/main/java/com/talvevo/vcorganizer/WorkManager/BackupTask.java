/*
 * Runs one backup pass off the main thread for BackupWorker. It returns early while a sync is
 * flagged as running. Otherwise it holds a partial wake lock and an open ContactDatabase, and
 * calls BackupManager.performBackup unless the Google Drive target is chosen and WiFi is down. On
 * success it sets BackupWorker.lastBackupTime, the static field it shares with the worker. The
 * wake lock and the database are released in finally, whether the pass ran, was skipped or threw.
 */
package com.talvevo.vcorganizer.WorkManager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.BackupManager;
import com.talvevo.vcorganizer.ContactDatabase;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.NetworkUtils;

import java.util.Calendar;

class BackupTask extends AsyncTask<Void, Void, Void> {
    /**
     * The worker that started this task; it is used here only to get the application context.
     */
    final BackupWorker worker;

    BackupTask(BackupWorker backupWorker) {
        worker = backupWorker;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Logger.log("BackupWorker doInBackground isSyncInProgress:" + AppUtils.isSyncInProgress);
        // This check comes before the wake lock or database is created, so the early return leaves
        // nothing to release.
        if (AppUtils.isSyncInProgress) {
            return null;
        }

        PowerManager.WakeLock wakeLock = null;
        ContactDatabase db = null;

        try {
            wakeLock = ((PowerManager) worker.getApplicationContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(
                    PowerManager.PARTIAL_WAKE_LOCK, "BackupWorker");

            AppUtils.acquireWakeLock(wakeLock);

            db = new ContactDatabase(worker.getApplicationContext());
            db.open();

            Logger.log("BackupWorker backupToGoogleDrive:" + NetworkUtils.isBackupToGoogleDrive(db));
            Logger.log("BackupWorker isWiFiConnected:" + AppUtils.isWifiConnected(db.context));

            boolean runBackup = true;
            boolean backupToGoogleDrive = NetworkUtils.isBackupToGoogleDrive(db);

            // WiFi is required only for the Drive target; other targets run on any connection that
            // the worker's CONNECTED constraint allows.
            if (backupToGoogleDrive) {
                if (!AppUtils.isWifiConnected(db.context)) {
                    runBackup = false; // WiFi is required.
                    Logger.log("BackupWorker isWiFi is not connected, skip backup.");
                }
            }

            if (runBackup) {
                BackupManager.performBackup(null, db, backupToGoogleDrive);
                // This is set only after performBackup returns without throwing, so a skipped or
                // failed pass keeps the previous time.
                BackupWorker.lastBackupTime = Calendar.getInstance();
                Logger.log("BackupWorker Done.");
            }
        } catch (Exception ex) {
            Logger.log("BackupWorker doWork Error:" + ex.getMessage());
        } finally {
            // Either reference may still be null if an exception was thrown before it was
            // assigned.
            if (wakeLock != null) {
                AppUtils.releaseWakeLock(wakeLock);
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Logger.log("onPostExecute");
    }
}
