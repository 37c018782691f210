package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import java.util.TimerTask;

/**
 * Fires when the task search delay ends: action 40 makes the tasks handler run the search on the UI
 * thread.
 */
class SearchTimerTask extends TimerTask {
    final TitlesFragmentTasks tasks;
    final Handler handler;

    SearchTimerTask(TitlesFragmentTasks tasks, Handler handler) {
        this.tasks = tasks;
        this.handler = handler;
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("action", 40);
        message.setData(bundle);
        handler.sendMessage(message);
    }
}
