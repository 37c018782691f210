package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * Asks the handler to show progress and then to save the category, in that order.
 */
class SaveThread extends Thread {
    final VCCategory category;
    final Handler handler;

    SaveThread(VCCategory category, Handler handler) {
        this.category = category;
        this.handler = handler;
    }

    private void send(int action) {
        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", action);
        msg.setData(b);
        handler.sendMessage(msg);
    }

    public void run() {
        send(1);
        send(2);
    }
}
