/*
 * Click listener that stops the chat's VC recording through ChatMessages and swallows any
 * exception the stop throws.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatMessagesReloadClickListener implements View.OnClickListener {
    final ChatMessages messages;

    ChatMessagesReloadClickListener(ChatMessages messages) {
        this.messages = messages;
    }

    @Override
    public void onClick(View v) {
        try {
            messages.stopVCChatRecording();
        } catch (Exception ex) {
        }
    }
}
