/*
 * Receiver that calls refreshNow on its VCTaskpad for each broadcast delivered, without reading
 * the intent. It has no try/catch, so exceptions from refreshNow propagate out of onReceive.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the taskpad's list when a broadcast arrives.
 */
class ExtraReceiver extends BroadcastReceiver {
    final VCTaskpad taskpad;

    ExtraReceiver(VCTaskpad taskpad) {
        this.taskpad = taskpad;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        taskpad.refreshNow();
    }
}
