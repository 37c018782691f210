/*
 * Schedules a daily periodic maintenance job tagged RecurringWorker that requires only a battery
 * that is not low; unlike the backup job, it has no network constraint. On each run, doWork hands
 * the work to a RecurringTask through TaskExecutor. It returns SUCCESS once the task is handed
 * off, before any maintenance has run.
 */
package com.talvevo.vcorganizer.WorkManager;

import androidx.work.Constraints;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.TaskExecutor;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class RecurringWorker extends Worker {

    public static void scheduleWork() {
        Logger.log("RecurringWorker scheduleWork");
        // Cancelling by tag before enqueueing keeps a single periodic job, however many times this
        // method is called.
        WorkManager.getInstance().cancelAllWorkByTag("RecurringWorker");

        Constraints workConstraints = new Constraints.Builder()
                .setRequiresBatteryNotLow(true)
                .build();

        PeriodicWorkRequest workRequest =
                new PeriodicWorkRequest.Builder(RecurringWorker.class, 1, TimeUnit.DAYS)
                        .addTag("RecurringWorker")
                        .setConstraints(workConstraints)
                        .build();

        WorkManager.getInstance().enqueue(workRequest);
        Logger.log("RecurringWorker is scheduled.");
    }

    @Override
    public Result doWork() {
        Logger.log("RecurringWorker doWork:" + AppUtils.formatDateTimeNoSeconds(Calendar.getInstance()));

        TaskExecutor.executeTask(new RecurringTask(this));

        return Result.SUCCESS;
    }
}
