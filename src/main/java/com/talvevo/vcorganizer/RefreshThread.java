/*
 * Background thread that creates or updates the pad's event, then calls sendRefreshMessage. The
 * catch repeats the refresh, so it is sent on failure too.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;

class RefreshThread extends Thread {
    Handler handler;

    final VCEventpad pad;

    RefreshThread(VCEventpad pad, Handler h) {
        super();

        this.pad = pad;
        handler = h;
    }

    public void run() {
        try {
            pad.createOrUpdateEvent();
            pad.sendRefreshMessage();
        } catch (Exception e) {
            pad.sendRefreshMessage();
        }
    }
}
