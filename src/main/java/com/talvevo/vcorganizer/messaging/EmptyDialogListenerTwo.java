/*
 * A second dialog click listener whose onClick has no effect, holding only the ChatMessages
 * reference given at construction.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

class EmptyDialogListenerTwo implements DialogInterface.OnClickListener {
	
	final ChatMessages chatMessages;
	
	EmptyDialogListenerTwo(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
