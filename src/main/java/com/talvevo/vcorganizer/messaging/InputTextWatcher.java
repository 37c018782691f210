/*
 * Mirrors every edit of the chat input into ChatMessages state and treats a trailing newline as
 * pressing Enter.
 */
package com.talvevo.vcorganizer.messaging;

import android.text.Editable;
import android.text.TextWatcher;

import com.talvevo.vcorganizer.AppUtils;

class InputTextWatcher implements TextWatcher {
	
	final ChatMessages chatMessages;
	
	InputTextWatcher(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		try {
			// With a message guid, the text becomes that guid's name override; otherwise it
			// becomes the buddy's statusSuffix. Errors are ignored.
			if (!AppUtils.isNullOrEmpty(chatMessages.messageGuid)) {
				MessageHelper.setNameOverride(chatMessages.messageGuid, chatMessages.messageInput.getText().toString());
			} else if (chatMessages.buddy != null) {
				chatMessages.buddy.statusSuffix = chatMessages.messageInput.getText().toString();
			}
		} catch (Exception e) {
		}
		
		try {
			// Check if the Enter key was pressed
			if (s.charAt(s.length() - 1) == '\n') {
				chatMessages.handleEnterKey();
			}
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
