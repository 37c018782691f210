/*
 * On click, the chat activity is finished first and then its exit transition is applied.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatMessagesCloseClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesCloseClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		
		chatMessages.finish();
		
		chatMessages.applyTransition();
	}
}
