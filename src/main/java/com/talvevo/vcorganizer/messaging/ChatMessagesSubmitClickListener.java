/*
 * Click listener that hides the icon menu in ChatMessages and ignores any exception the call
 * throws.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatMessagesSubmitClickListener implements View.OnClickListener {
    final ChatMessages messages;

    ChatMessagesSubmitClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        try {
            messages.hideIconMenu();
        } catch (Exception e) {
        }
    }
}
