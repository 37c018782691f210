/*
 * On click, hides the soft keyboard and then shows the icon menu after a short background delay
 * through DelayedRefreshTask. Any exception is silently swallowed.
 */
package com.talvevo.vcorganizer.messaging;

import android.view.View;

import com.talvevo.vcorganizer.AppUtils;

class ChatMessagesIconMenuClickListener implements View.OnClickListener {
	
	final ChatMessages chatMessages;
	
	ChatMessagesIconMenuClickListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(View v) {
		try {
			
			AppUtils.hideKeyboard(chatMessages, chatMessages.messageInput);
			
			(new DelayedRefreshTask(chatMessages)).execute();
			
		} catch (Exception e) {}
	}
}
