/*
 * On any dialog button, sends the item given by index, rowId and filePath to the chat's userId
 * through sendItemToUserDefault. Failures are only logged.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;

import com.talvevo.vcorganizer.Logger;

class SendFileDialogListener implements DialogInterface.OnClickListener {
	
	final ChatMessages chatMessages;
	final int index;
	final long rowId;
	final String filePath;
	
	SendFileDialogListener(ChatMessages chatMessages, int index, long rowId, String filePath) {
		this.chatMessages = chatMessages;
		this.index = index;
		this.rowId = rowId;
		this.filePath = filePath;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		try {
			SyncMessageSender.sendItemToUserDefault(chatMessages.db, chatMessages.userId, index, rowId, filePath);
			
		} catch (Exception ex) {
			Logger.log("ConfirmSendFile Error:" + ex.getMessage());
		}
	}
}
