/*
 * TimerTask that, when its Timer fires, sends the given Handler a message whose data bundle holds
 * "action" = 3; the handler's own code decides what that action does. run executes on the Timer's
 * background thread, and sending through the Handler moves the work to its Looper's thread.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.TimerTask;

/**
 * Fires after a wrong pattern: the login screen closes unsuccessfully.
 */
class ExitTimerTask extends TimerTask {
    final VCChangeGuestPass screen;
    final Handler handler;

    ExitTimerTask(VCChangeGuestPass screen, Handler handler) {
        this.screen = screen;
        this.handler = handler;
    }

    public void run() {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 3);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
