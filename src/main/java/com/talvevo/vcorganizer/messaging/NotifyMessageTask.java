package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.widget.Toast;

import com.talvevo.vcorganizer.Logger;

/**
 * Shows a service message on the main thread: as a toast when it is a notification, otherwise only
 * in the log.
 */
class NotifyMessageTask implements Runnable {
    final String message;
    final String from;
    final Context context;
    final boolean isNotification;

    NotifyMessageTask(String message, String from, Context context, boolean isNotification) {
        this.message = message;
        this.from = from;
        this.context = context;
        this.isNotification = isNotification;
    }

    @Override
    public void run() {
        String text = from == null ? message : from + ": " + message;
        Logger.log("NotifyMessageTask:" + text);
        if (isNotification && context != null)
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }
}
