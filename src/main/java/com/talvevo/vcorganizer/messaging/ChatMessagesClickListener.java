/*
 * Clicking the attached view opens the ChatMessages attachment menu.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatMessagesClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		chatMessages.showAttachmentMenu();
	}
}
