package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class ChatLocationChoiceDialogListener implements DialogInterface.OnClickListener {
	
	final ChatMessages chatMessages;
	final String[] choices;
	final int position;
	
	ChatLocationChoiceDialogListener(ChatMessages chatMessages, String[] choices, int position) {
		this.chatMessages = chatMessages;
		this.choices = choices;
		this.position = position;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// The chosen location goes into pendingFilePath, where the file pick that executeAction
		// starts finds it. which must be a valid index into choices.
		chatMessages.pendingFilePath = this.choices[which];

		chatMessages.executeAction(this.position);
	}
}
