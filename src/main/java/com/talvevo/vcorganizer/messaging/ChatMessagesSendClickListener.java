package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Sending is handled exactly like pressing Enter in the input.
 */
class ChatMessagesSendClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesSendClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		chatMessages.handleEnterKey();
	}
}
