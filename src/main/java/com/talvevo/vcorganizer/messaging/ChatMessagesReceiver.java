/*
 * Receives chat broadcasts for ChatActivity. A "refresh" action reloads the buddies tab and the
 * groups list. A "refresh_download" action reads and logs its progress extras and returns. The
 * sender id is parsed from the "from" extra before either action is checked. Any exception inside
 * is logged and swallowed.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.Logger;

class ChatMessagesReceiver extends BroadcastReceiver {
    final ChatActivity activity;

    ChatMessagesReceiver(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();

        Logger.log("ChatMessages onReceive :" + strAction);

        try {


            // The sender id is parsed before the action is checked, so an exception from getUserId
            // also skips the refresh.
            String strFrom = intent.getStringExtra("from");
            Logger.log("from:" + strFrom);

            String buddyID = MessageHelper.getUserId(strFrom);
            Logger.log("buddyID:" + buddyID);


            if (strAction.compareTo("refresh") == 0) {
                boolean bMoveToBottom = intent.getBooleanExtra("ToBottom", true);

                activity.buddiesTab.refresh();
                activity.groupsTab.refreshList();

            }

            if (strAction.compareTo("refresh_download") == 0) {
                // Missing extras fall back to -1, or to false for confirm.
                long bytesReceived = intent.getLongExtra("progress", -1);
                long total = intent.getLongExtra("total", -1);
                long msg_rowid = intent.getLongExtra("msg_rowid", -1);
                boolean bLoadLocal = intent.getBooleanExtra("confirm", false);

                Logger.log("progress:" + bytesReceived);
                Logger.log("total:" + total);
                Logger.log("msg_rowid:" + msg_rowid);

                return;
            }


        } catch (Exception ex) {
            Logger.log("BroadcastReceiver Error: " + ex.getMessage());
        }
    }
}
