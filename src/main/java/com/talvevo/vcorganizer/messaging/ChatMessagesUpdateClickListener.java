/*
 * Click listener that asks ChatMessages to open the comment item on every click, with no exception
 * handling.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatMessagesUpdateClickListener implements View.OnClickListener {
    final ChatMessages messages;

    ChatMessagesUpdateClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        messages.openCommentItem();
    }
}
