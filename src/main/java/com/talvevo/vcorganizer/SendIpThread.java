/*
 * Waits five seconds, asks V2vSyncHelper to send this device's IP to the server, logs any failure,
 * and then stops the owning service whether or not the send succeeded.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

public class SendIpThread extends Thread {
    final V2VSetIPServiceRun service;
    Context context;

    public SendIpThread(V2VSetIPServiceRun activity,Context context){
        super();
        this.service = activity;
        this.context = context;
    }

    @Override
    public void run() {
        super.run();
        Logger.log("V2VSetIPServiceRun SendIPThread run");

        try {
            sleep(5000);

            V2vSyncHelper.sendIpToServer(context);

        } catch (Exception e) {
            Logger.log("V2VSetIPServiceRun SendIPThread failed: " + e);
        }

        service.stopSelf();
    }
}
