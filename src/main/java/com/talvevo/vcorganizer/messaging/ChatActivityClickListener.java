/*
 * Click listener that opens the chat activity's subscribe dialog on every click of its view.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatActivityClickListener implements View.OnClickListener {
    final ChatActivity activity;

    ChatActivityClickListener(ChatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.showSubscribeDialog();
    }
}
