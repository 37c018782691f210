/*
 * Forwards system connectivity broadcasts to MainService as ACTION_NETWORK_STATUS_CHANGED.
 * initialize registers one shared receiver on the application context. onReceive reads the active
 * network, builds the extras and keeps the last known network type across broadcasts so it can
 * flag a switch.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Turns connectivity changes into ACTION_NETWORK_STATUS_CHANGED for MainService, with the
 * extras connected, connectedOrConnecting and networkChanged (another network type than before).
 */
class NetworkConnectivityReceiver extends BroadcastReceiver {
    private static NetworkConnectivityReceiver instance;
    /**
     * Type of the last network seen; -1 until one is seen. A lost network (-1) never overwrites
     * it.
     */
    private int lastType = -1;

    static void initialize(Context context) {
        if (instance != null)
            return;
        instance = new NetworkConnectivityReceiver();
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        app.registerReceiver(instance, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        int type = info == null ? -1 : info.getType();
        Intent service = new Intent(MainService.ACTION_NETWORK_STATUS_CHANGED);
        service.setClass(context, MainService.class);
        service.putExtra("connected", info != null && info.isConnected());
        service.putExtra("connectedOrConnecting", info != null && info.isConnectedOrConnecting());
        // Only a switch between two known types counts. Wifi then mobile gives true. Wifi, none,
        // wifi gives false, because lastType stayed wifi.
        service.putExtra("networkChanged", lastType != -1 && type != -1 && type != lastType);
        if (type != -1)
            lastType = type;
        // While MainService is not running nothing is sent, and broadcasts only update lastType.
        if (MainService.isRunning)
            context.startService(service);
    }
}
