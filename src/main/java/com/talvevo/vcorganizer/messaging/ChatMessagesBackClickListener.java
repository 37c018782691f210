package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Back is handled exactly like pressing Enter in the input.
 */
class ChatMessagesBackClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesBackClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		chatMessages.handleEnterKey();
	}
}
