/*
 * Runs a Google Tasks sync for one list off the UI thread and reports its progress through the
 * handler. It sends action 31 first, then either 12 followed by 33 on success, or 14 with the
 * exception message on failure. A wake lock is held and AppUtils.isCalendarLoaded is set true
 * while the sync runs. Both are reset at the end when the sync returns or throws an Exception.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class GoogleTasksSyncThread extends Thread {
	final TitlesFragmentTasks tasks;
    Handler handler;
    String listName;
    /**
     * Sent back with action 33 under the key "default", where the handler passes it to
     * reloadTaskView.
     */
    boolean isDefault = false;
    
    
    GoogleTasksSyncThread(TitlesFragmentTasks tasks1, Handler handler1, String s, boolean flag) {
        super();
        tasks = tasks1;
        handler = handler1;
        listName = s;
        isDefault = flag;
    }

    @Override
    public void run() {
        android.os.PowerManager.WakeLock wakelock = null;
        try {
            // Failing to create or acquire the wake lock is only logged, and the sync still goes
            // ahead.
            wakelock = ((PowerManager)tasks.getActivity().getSystemService("power")).newWakeLock(0x2000001a, "My ClearDone");
            AppUtils.acquireWakeLock(wakelock);
        } catch (Exception exception) {
            Logger.log((new StringBuilder()).append("Cannot Lock the Screen:").append(exception.getMessage()).toString());
        }
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("action", 31);
        message.setData(bundle);
        handler.sendMessage(message);
        try {
            AppUtils.isCalendarLoaded = true;
            GoogleTasksSync.syncGoogleTasks(tasks.getActivity(), tasks.taskStore, listName);
            Message message1 = handler.obtainMessage();
            Bundle bundle1 = new Bundle();
            // Action 12 lets the handler refresh the Google parts of the UI before action 33
            // reloads the task view.
            bundle1.putBoolean("CheckUI", true);
            bundle1.putInt("action", 12);
            message1.setData(bundle1);
            handler.sendMessage(message1);
            Message message2 = handler.obtainMessage();
            Bundle bundle2 = new Bundle();
            bundle2.putBoolean("default", isDefault);
            bundle2.putInt("action", 33);
            message2.setData(bundle2);
            handler.sendMessage(message2);
        } catch (Exception exception1) {
            Logger.log((new StringBuilder()).append("syncTasklist TaskLoad Error:").append(exception1.getMessage()).toString());
            Message message3 = handler.obtainMessage();
            Bundle bundle3 = new Bundle();
            bundle3.putInt("action", 14);
            bundle3.putString("message", exception1.getMessage());
            message3.setData(bundle3);
            handler.sendMessage(message3);
        }
        AppUtils.isCalendarLoaded = false;
        AppUtils.releaseWakeLock(wakelock);
    }
}
