/*
 * Clears completed tasks for the activity's current tab on a worker thread while holding a wake
 * lock. It then posts action 4, a status reset, and a titled message made of the clear-done menu
 * text and "Completed", in that order. The database call gets the same handler.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class MainTabClearDoneThread extends Thread {
    private Handler handler;
    final MainTabActivity activity;

    MainTabClearDoneThread(MainTabActivity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        PowerManager.WakeLock wakeLock = null;
        try {
            PowerManager powerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
            // FULL_WAKE_LOCK keeps the screen and CPU on, and ON_AFTER_RELEASE restarts the screen
            // timeout when the lock is released.
            final int wakeLockConstant= PowerManager.FULL_WAKE_LOCK| PowerManager.ON_AFTER_RELEASE;
            wakeLock = powerManager.newWakeLock(wakeLockConstant, "My ClearDone");
            AppUtils.acquireWakeLock(wakeLock);
        } catch (Exception ex) {
            Logger.log("Cannot Lock the Screen:" + ex.getMessage());
        }
        // Runs even when acquiring the lock failed, so clearing never depends on the lock.
        activity.database.clearCompletedTasks(activity.currentTab, handler);

        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 4);

        msg.setData(b);
        handler.sendMessage(msg);
        StatusMessenger.sendStatusReset(handler);
        String completed = "Completed";
        StatusMessenger.sendTitledMessage(handler, activity.getString(R.string.menu_cleardone), completed);
        AppUtils.releaseWakeLock(wakeLock);
    }
}
