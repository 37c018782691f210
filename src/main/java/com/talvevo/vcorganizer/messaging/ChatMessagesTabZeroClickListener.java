/*
 * Holds the ChatMessages it was built with and forwards each click to it, keeping no other state.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Passes tab 0 to selectIconTab. The sibling listener passes 1.
 */
class ChatMessagesTabZeroClickListener implements View.OnClickListener {
    final ChatMessages messages;

    ChatMessagesTabZeroClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        messages.selectIconTab(0);
    }
}
