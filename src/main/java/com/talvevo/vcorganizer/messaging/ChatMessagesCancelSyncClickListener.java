/*
 * A click handler for the cancel-sync control: it holds the chat screen and passes every click on,
 * whichever view was clicked.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

/**
 * Delegates to confirmCancelSync.
 */
class ChatMessagesCancelSyncClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesCancelSyncClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		chatMessages.confirmCancelSync();
	}
}
