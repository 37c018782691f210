/*
 * Receiver that clears the stored Ent license on every broadcast it gets, without reading the
 * intent.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MainBroadcastReceiver extends BroadcastReceiver {
    final VCMain main;

    MainBroadcastReceiver(VCMain m) {
        main = m;
    }

    @Override
    public void onReceive(Context con, Intent in) {
        Logger.log("Ent onReceive");

        AppSettings.clearEntLicense();
    }
}
