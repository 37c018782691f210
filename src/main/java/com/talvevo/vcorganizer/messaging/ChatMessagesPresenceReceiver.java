/*
 * Broadcast receiver that resets the chat screen title to the buddy name when a presence-changed
 * broadcast arrives.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;

class ChatMessagesPresenceReceiver extends BroadcastReceiver {
    final ChatMessages messages;

    ChatMessagesPresenceReceiver(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        Logger.log("ChatActivity mXmppreceiver:" + strAction);

        // Other actions are ignored. The title is only reset while messageGuid is null or empty;
        // with a GUID set, the title is left unchanged.
        if (strAction.equals(MainService.ACTION_XMPP_PRESENCE_CHANGED)) {
            Logger.log("ChatMessages ACTION_XMPP_PRESENCE_CHANGED, refresh title.");
            if (AppUtils.isNullOrEmpty(messages.messageGuid))
                messages.setActivityTitle(messages.buddyName);
        }
    }
}
