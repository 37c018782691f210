/*
 * Runs a one-time job at a chosen moment that launches ChatActivity with START_SERVICE_ONLY, so
 * the messaging service starts without the user opening the app. It does this only when a chat
 * account is set and connect-on-main-screen is enabled. scheduleNext turns the target time into a
 * delay from now and requires a network connection. doWork returns SUCCESS whether or not it
 * launched anything.
 */
package com.talvevo.vcorganizer.WorkManager;

import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.ChatActivity;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class ChatConnectWorker extends Worker {

    public static void scheduleNext(Calendar next) {
        Logger.log("ChatConnectWorker next:" + AppUtils.formatDateTimeNoSeconds(next));

        Constraints workConstraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        OneTimeWorkRequest workRequest =
                new OneTimeWorkRequest.Builder(ChatConnectWorker.class)
                        .setConstraints(workConstraints)
                        .setInitialDelay(next.getTimeInMillis() - Calendar.getInstance().getTimeInMillis(), TimeUnit.MILLISECONDS)
                        .build();

        WorkManager.getInstance().enqueue(workRequest);
    }

    @Override
    public Result doWork() {
        Logger.log("ChatConnectWorker doWork:" + AppUtils.formatDateTimeNoSeconds(Calendar.getInstance()));

        ChatSettings manager = ChatSettings.getInstance(getApplicationContext());
        // An empty account name means no chat account is configured, so nothing is started.
        if (!manager.getAccountName().equals("")) {
            if (manager.isConnectOnMainscreenShow()) {
                Logger.log("ChatConnectWorker startActivity");
                Intent i = new Intent(getApplicationContext(), ChatActivity.class);
                i.putExtra("START_SERVICE_ONLY", true);
                // Needed because the activity is started from the application context rather than
                // from an existing activity task.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(i);
            }
        }
        return Result.SUCCESS;
    }
}
