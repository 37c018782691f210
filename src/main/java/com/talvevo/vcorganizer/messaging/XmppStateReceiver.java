/*
 * Routes XMPP broadcasts from MainService to ChatActivity. Presence changes refresh the buddies
 * tab and the tabs. Connection changes push the new state and action text into the status. A login
 * presence change updates the title, and a subscribe request updates the subscribe bar with true.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.Logger;

class XmppStateReceiver extends BroadcastReceiver {
    final ChatActivity activity;

    XmppStateReceiver(ChatActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        String strAction = intent.getAction();

        try {
            Logger.log("ChatActivity mXmppreceiver:" + strAction);
            if (strAction.equals(MainService.ACTION_XMPP_PRESENCE_CHANGED)) {
                activity.buddiesTab.refresh();
                activity.refreshTabs();
            } else if (strAction.equals(MainService.ACTION_XMPP_CONNECTION_CHANGED)) {
                // A missing new_state extra reads as 0, and a missing current_action reads as
                // null.
                int new_state = intent.getIntExtra("new_state", 0);
                String current_action = intent.getStringExtra("current_action");
                activity.setStatus(new_state, current_action);
                activity.refreshTabs();

            } else if (strAction.equals(MainService.ACTION_XMPP_LOGIN_PRESENCE_CHANGED)) {
                activity.updateTitle();
            } else if (strAction.equals(MainService.ACTION_XMPP_SUBSCRIBE)) {
                activity.updateSubscribeBar(true);
            }
        } catch (Exception ex) {
            Logger.log("ChatActivity mXmppreceiver Error:" + ex.getMessage());
        }
    }
}
