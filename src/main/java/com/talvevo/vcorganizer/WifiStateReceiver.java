/*
 * Receives Wi-Fi supplicant connection broadcasts and logs the connected flag. The VCMain
 * reference is only stored and is not used here.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

final class WifiStateReceiver extends BroadcastReceiver {
    final VCMain main;

    WifiStateReceiver(VCMain m) {
        main = m;
    }

    /**
     * Logs whether the Wi-Fi supplicant connected or disconnected.
     */
    @Override
    public void onReceive(Context con, Intent in) {
        // A broadcast without this extra is logged as not connected.
        boolean connected = in.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, false);
        Logger.log("Wifi supplicant connected:" + connected);
    }
}
