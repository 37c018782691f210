package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Delegates to showSyncOutlookDialog.
 */
class ChatMessagesOptionsClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesOptionsClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		chatMessages.confirmCancelSync();
	}
}
