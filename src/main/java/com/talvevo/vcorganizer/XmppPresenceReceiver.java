/*
 * Receives broadcasts for the event pad and acts only on the XMPP presence-changed action. It
 * refreshes the comment count and the friends list with false, where the refresh receiver passes
 * true.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.MainService;

class XmppPresenceReceiver extends BroadcastReceiver {


    final VCEventpad eventpad;


    XmppPresenceReceiver(VCEventpad eventpad)
    {
        this.eventpad = eventpad;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();

            Logger.log("VCEventpad BroadcastReceiver mXmppreceiver:" + action);

            // A null action throws here and is logged like any other error.
            if (action.equals(MainService.ACTION_XMPP_PRESENCE_CHANGED)) {
                Logger.log("ACTION_XMPP_PRESENCE_CHANGED");

                eventpad.updateCommentCount();
                eventpad.refreshFriends(false);
            }
        } catch (Exception ex) {
            Logger.log("onReceive mXmppreceiver Error:" + ex.getMessage());
        }

    }
}
