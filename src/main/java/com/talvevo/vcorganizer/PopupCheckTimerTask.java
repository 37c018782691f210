/*
 * Timer task that holds off a search while the search field's suggestion popup is open. If the
 * popup is showing, it calls scheduleFilter and stops. Otherwise it posts action 40, which makes
 * the handler run executeSearch, and cancels the search timer.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

class PopupCheckTimerTask extends TimerTask {
    final TitlesFragmentTasks tasks;
    Handler handler;
    
    PopupCheckTimerTask(TitlesFragmentTasks tasks1, Handler handler1) {
        super();
        tasks = tasks1;
        handler = handler1;
    }

    @Override
    public void run() {
        // An exception while checking the popup falls through to running the search.
        try {
            if (tasks.searchField.isPopupShowing()) {
            	tasks.scheduleFilter();
                return;
            }
        } catch (Exception exception) { }
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("action", 40);
        message.setData(bundle);
        handler.sendMessage(message);
        tasks.searchTimer.cancel();
    }
}
