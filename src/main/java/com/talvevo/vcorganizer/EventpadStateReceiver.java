package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A change of the chat connection state refreshes the friends the event is shared with.
 */
class EventpadStateReceiver extends BroadcastReceiver {
    final VCEventpad eventpad;

    EventpadStateReceiver(VCEventpad eventpad) {
        this.eventpad = eventpad;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            eventpad.refreshFriends(false);
        } catch (Exception e) {
            Logger.log("EventpadStateReceiver Error:" + e.getMessage());
        }
    }
}
