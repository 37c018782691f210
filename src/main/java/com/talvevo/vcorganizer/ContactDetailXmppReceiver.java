/*
 * Broadcast receiver bound to one contact detail activity. It logs every broadcast it gets, and
 * only for the presence-changed action does it reload comments and then friends.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.MainService;

/**
 * Refreshes the comments and friends of the contact when the messaging service reports a presence
 * change.
 */
class ContactDetailXmppReceiver extends BroadcastReceiver {
    final VCContactdetail activity;

    ContactDetailXmppReceiver(VCContactdetail activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            String action = intent.getAction();
            Logger.log("VCContactdetail BroadcastReceiver mXmppreceiver:" + action);
            // Calling equals on the constant means a null action simply fails the test; other
            // actions are only logged.
            if (MainService.ACTION_XMPP_PRESENCE_CHANGED.equals(action)) {
                activity.refreshComments();
                activity.refreshFriends(false);
            }
        } catch (Exception ex) {
            // An exception thrown by either refresh is logged here rather than passed on.
            Logger.log("onReceive mXmppreceiver Error:" + ex.getMessage());
        }
    }
}
