/*
 * Runs the link pad's display query off the UI thread and brackets it with two handler messages:
 * action 31 before executeDisplayQuery, and action 33 with the rebuild flag after it. Setting
 * aborted from another thread suppresses action 33. An exception is logged and also leaves 33
 * unsent.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class LinkpadFillThread extends Thread {
    Handler handler;
    boolean rebuild = false;
    /**
     * Volatile so that a write from the UI thread is seen here. It is read only once, after the
     * query returns.
     */
    public volatile boolean aborted = false;

    final VCLinkpad linkpad;

    LinkpadFillThread(VCLinkpad vcLinkpad, Handler h, boolean _rebuild) {
        super();
        this.linkpad = vcLinkpad;
        rebuild = _rebuild;
        handler = h;

    }

    @Override
    public void run() {
        try {
            Message m = handler.obtainMessage();
            Bundle b = new Bundle();
            b.putInt("action", 31);
            m.setData(b);
            handler.sendMessage(m);

            try {
                // A short pause after posting 31 gives the UI thread a chance to handle it first.
                // An interrupt just ends the pause early.
                sleep(20);
            } catch (InterruptedException e) {
            }

            linkpad.executeDisplayQuery();

            if (aborted) {
                Logger.log("fillDataThread Thread is aborted.");
                return;
            }

            try {
                sleep(200);
            } catch (InterruptedException e) {
            }

            Message msg = handler.obtainMessage();
            Bundle b1 = new Bundle();
            b1.putBoolean("rebuild", rebuild);
            b1.putInt("action", 33);
            msg.setData(b1);
            handler.sendMessage(msg);
        } catch (Exception e) {
            Logger.log("fillDataThread Error:" + e.getMessage());
        }
    }
}
