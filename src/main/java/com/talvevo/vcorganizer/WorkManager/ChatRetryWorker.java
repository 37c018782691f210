/*
 * Keeps at most one pending chat reconnect attempt. When it runs, it asks SyncMessageSender to
 * start MainService with ACTION_CONNECT if a chat account is configured. scheduleRetry cancels the
 * previously stored request id before enqueuing a new one, so the latest call's delay replaces
 * earlier ones. nextRetryTime records when the new attempt is due.
 */
package com.talvevo.vcorganizer.WorkManager;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.MainService;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class ChatRetryWorker extends Worker {
    /**
     * Target time of the most recently scheduled retry, readable by other classes; running the
     * retry does not clear it.
     */
    public static Calendar nextRetryTime;
    /**
     * Id of the last enqueued retry request; it is null until the first scheduleRetry call in this
     * process.
     */
    private static UUID retryJobId;

    public static void scheduleRetry(int retryInSecons) {
        if (retryJobId != null) {
            // A failure to cancel is only logged, and a new retry is still queued.
            try {
                WorkManager.getInstance().cancelWorkById(retryJobId);
            } catch (Exception ex) {
                Logger.log("Cannot cancel job:" + ex.getMessage());
            }
        }

        ChatRetryWorker.nextRetryTime = Calendar.getInstance();
        ChatRetryWorker.nextRetryTime.add(Calendar.SECOND, retryInSecons);
        Logger.log("ChatRetryWorker next:" + AppUtils.formatDateTimeNoSeconds(ChatRetryWorker.nextRetryTime));

        Constraints workConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(ChatRetryWorker.class)
                        .setConstraints(workConstraints)
                        .setInitialDelay(ChatRetryWorker.nextRetryTime.getTimeInMillis() - Calendar.getInstance().getTimeInMillis(), TimeUnit.MILLISECONDS)
                        .build();

        retryJobId = workRequest.getId();
        WorkManager.getInstance().enqueue(workRequest);
    }

    @Override
    public Result doWork() {
        Logger.log("ChatRetryWorker doWork:" + AppUtils.formatDateTimeNoSeconds(Calendar.getInstance()));

        if (!ChatSettings.getInstance(getApplicationContext()).getAccountName().equals("")) {
            try {
                Logger.log("ChatRetryWorker starts connection.");
                // Errors here are only logged and the job still returns SUCCESS, so WorkManager
                // does not reschedule this attempt on its own.
                SyncMessageSender.startMessageService(getApplicationContext(), MainService.ACTION_CONNECT);
            } catch (Exception ex) {
                Logger.log("ChatRetryWorker starts connection Error:" + ex.getMessage());
            }
        }
        return Result.SUCCESS;
    }
}
