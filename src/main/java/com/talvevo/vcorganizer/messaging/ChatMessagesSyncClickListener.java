/*
 * Clicking opens the BuddyViews full sync dialog for the chat's current buddy, with ChatMessages
 * as the host.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

class ChatMessagesSyncClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesSyncClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		
		BuddyViews.showOutlookFullSyncDialog(chatMessages, chatMessages.buddy);
	}
}
