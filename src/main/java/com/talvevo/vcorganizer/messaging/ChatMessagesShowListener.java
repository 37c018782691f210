/*
 * Called when the chat screen reports that it is shown; its only effect is to have ChatMessages
 * prepare the header menu.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.EditNoteRefreshCallback;

//detect onShow
class ChatMessagesShowListener implements EditNoteRefreshCallback {
	
	final ChatMessages chatMessages;
	
	ChatMessagesShowListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}

	@Override
	public void onRefresh() {
		Logger.log("onShow");
		
	    // add settings button
		chatMessages.prepareHeaderMenu();
	}
}
