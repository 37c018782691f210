package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Passes tab 1 to selectIconTab. The sibling listener passes 0.
 */
class ChatMessagesTabOneClickListener implements View.OnClickListener {
    final ChatMessages messages;

    ChatMessagesTabOneClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        messages.selectIconTab(1);
    }
}
