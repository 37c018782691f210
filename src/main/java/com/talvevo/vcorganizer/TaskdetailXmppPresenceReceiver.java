/*
 * Refreshes the task detail screen's friend list when a broadcast reports a change in chat
 * presence. Other actions are logged and ignored.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.MainService;

class TaskdetailXmppPresenceReceiver extends BroadcastReceiver {
    final VCTaskdetail taskDetail;

    TaskdetailXmppPresenceReceiver(VCTaskdetail taskDetail) {
        super();
        this.taskDetail = taskDetail;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            String action = intent.getAction();

            Logger.log("VCTaskDetail BroadcastReceiver mXmppreceiver:" + action);

            // Any exception here, including a null action, is caught and only logged.
            if (action.equals(MainService.ACTION_XMPP_PRESENCE_CHANGED)) {
                Logger.log("ACTION_XMPP_PRESENCE_CHANGED");
                // Called twice, first with true and then with false. Both refreshes run for each
                // presence change.
                VCTaskdetail.callRefreshFriends(taskDetail, true);

                VCTaskdetail.callRefreshFriends(taskDetail, false);
            }

        } catch (Exception ex) {
            Logger.log("onReceive mXmppreceiver Error:" + ex.getMessage());
        }

    }
}
