/*
 * Connects ChatActivity to MainService. On connect, it stores the service taken from the binder
 * and pushes the service's connection state and status text into the activity. On disconnect, it
 * clears the reference.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.talvevo.vcorganizer.Logger;

class MainServiceConnection implements ServiceConnection {
    final ChatActivity activity;

    MainServiceConnection(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder boundService) {
        Logger.log("MainActivity: MainService connected ***************************** ");
        // The cast requires the bound service to hand back a ServiceBinder.
        activity.mainService = ((ServiceBinder) boundService).getService();
        activity.setStatus(activity.mainService.getConnectionState(), activity.mainService.getStatusText());
        activity.updateSubscribeBar(false);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        com.talvevo.vcorganizer.messaging.Logger.logDebug("mainActivity: MainService disconnected **********************************");
        activity.mainService = null;
    }
}
