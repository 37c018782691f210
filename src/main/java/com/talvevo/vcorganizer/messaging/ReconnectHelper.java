/*
 * Keeps one delayed check on the main looper. start replaces any pending check with one due in 60
 * seconds. run sends ACTION_CONNECT to MainService only when the service runs, the account is not
 * connected and the holder is neither connecting nor disconnecting.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.talvevo.vcorganizer.Logger;

/**
 * After a connect request at service start, checks once a minute later whether the account got
 * connected and asks MainService to connect again if not.
 */
class ReconnectHelper implements Runnable {
    private static ReconnectHelper instance;
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ReconnectHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    static ReconnectHelper getInstance(Context context) {
        if (instance == null)
            instance = new ReconnectHelper(context);
        return instance;
    }

    void start() {
        // Removing first means repeated start calls leave just one pending check, timed from the
        // last call.
        handler.removeCallbacks(this);
        handler.postDelayed(this, 60000);
    }

    @Override
    public void run() {
        if (!MainService.isRunning || MessageHelper.isConnected(context))
            return;
        // isReady is checked first so the check never creates a holder; without a ready holder the
        // state counts as 1, disconnected.
        int state = XmppConnectionHolder.isReady() ? XmppConnectionHolder.getInstance(context).getState() : 1;
        if (state == 2 || state == 4)
            return;
        Logger.log("ReconnectHelper: still not connected, requesting connect");
        Intent intent = new Intent(MainService.ACTION_CONNECT);
        intent.setClass(context, MainService.class);
        context.startService(intent);
    }
}
