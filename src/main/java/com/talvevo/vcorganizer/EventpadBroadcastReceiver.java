/*
 * For any broadcast it receives, calls loadEventItems(false) on its VCEventpad, but only while the
 * pad is not editable. The intent's action and extras are not read. Any exception from the check
 * or the reload is caught and logged, so it does not leave onReceive.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the shown event's linked items and attachments when the data changed elsewhere.
 */
class EventpadBroadcastReceiver extends BroadcastReceiver {
    final VCEventpad eventpad;

    EventpadBroadcastReceiver(VCEventpad eventpad) {
        this.eventpad = eventpad;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (!eventpad.isEditable)
                eventpad.loadEventItems(false);
        } catch (Exception e) {
            Logger.log("EventpadBroadcastReceiver Error:" + e.getMessage());
        }
    }
}
