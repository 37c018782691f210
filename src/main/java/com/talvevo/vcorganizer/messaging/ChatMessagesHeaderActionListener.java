package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.EditNoteValueCallback;

class ChatMessagesHeaderActionListener implements EditNoteValueCallback {
	
	final ChatMessages chatMessages;
	
	ChatMessagesHeaderActionListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	/**
	 * Single selection is ignored.
	 */
	@Override
	public void onItemSelected(int choice) {
		
	}

	/**
	 * Only maxChoice is used, as the header action id. choice is ignored.
	 */
	@Override
	public void onItemRangeSelected(int choice, int maxChoice) {
		
    	chatMessages.handleHeaderAction(maxChoice);
	}
}
