/*
 * Schedules and cancels a daily periodic backup job tagged BackupWorker. The job requires a
 * connected network and a battery that is not low. When it runs, doWork hands the real work to a
 * BackupTask through TaskExecutor and returns SUCCESS as soon as the task is handed off, so the
 * result does not show whether the backup succeeded.
 */
package com.talvevo.vcorganizer.WorkManager;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskExecutor;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class BackupWorker extends Worker {
    /**
     * Static, so it holds its value only within this process; it stays null until a backup pass
     * completes.
     */
    public static Calendar lastBackupTime;

    public static void cancelWork() {
        Logger.log("BackupWorker cancelWork");
        WorkManager.getInstance().cancelAllWorkByTag("BackupWorker");
    }

    public static void scheduleWork() {
        Logger.log("BackupWorker scheduleWork");
        // Cancelling by tag before enqueueing means repeated calls leave a single periodic job
        // instead of piling up copies.
        WorkManager.getInstance().cancelAllWorkByTag("BackupWorker");

        Constraints workConstraints = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(BackupWorker.class, 1, TimeUnit.DAYS)
                        .addTag("BackupWorker")
                        .setConstraints(workConstraints)
                        .build();

        WorkManager.getInstance().enqueue(workRequest);
        Logger.log("BackupWorker is scheduled.");
    }

    @Override
    public Result doWork() {
        Logger.log("BackupWorker doWork:" + AppUtils.formatDateTimeNoSeconds(Calendar.getInstance()));

        if (!AppUtils.isWifiConnected(getApplicationContext())) {
            Logger.log("BackupWorker doWork, WiFi is not connected, skip.");
        }

        TaskExecutor.executeTask(new BackupTask(this));

        return Result.SUCCESS;
    }
}
