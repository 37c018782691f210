/*
 * Handles a click in the send-file confirmation dialog and picks one of four send paths. A thread
 * with a message guid saves the rotated image, then sends the input text as a group broadcast or
 * an item comment. A direct chat sends a text message when skipConfirm is set, or when an image is
 * going to a VC client with remember checked. Otherwise the file goes to sendFileTool: with
 * targetGuid for a remembered image, or with buddyId for everything else. Only the first two paths
 * clear the input.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;

class ConfirmSendFileListener implements DialogInterface.OnClickListener {
	
	final ChatMessages chatMessages;
	final String buddyId;
	final String targetGuid;
	final boolean skipConfirm;
	final CheckBox rememberCheckBox;
	
	ConfirmSendFileListener(ChatMessages chatMessages, String buddyId, String targetGuid, boolean skipConfirm, CheckBox rememberCheckBox) {
		this.chatMessages = chatMessages;
		this.buddyId = buddyId;
		this.targetGuid = targetGuid;
		this.skipConfirm = skipConfirm;
		this.rememberCheckBox = rememberCheckBox;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// Reset before any send is attempted, so it stays false even when a send then throws.
			chatMessages.refreshListInProgress = false;
			
			// with a message guid: send as group broadcast or item comment
			// otherwise: send as text message, or hand the file over to sendFileTool
			
			if (chatMessages.hasMessageGuid()) {
			
				MessageHelper.saveRotatedImage(chatMessages, buddyId, targetGuid);
	    		
	    		String messageText = chatMessages.messageInput.getText().toString();
	    		
	    		if (AppUtils.isNullOrEmpty(messageText)) {
	    			// An empty input is sent with the placeholder text "[FILE]", never as an empty
	    			// body.
	    			messageText = "[FILE]";
	    		}
	    		
	    		if (chatMessages.isGroupBroadcast()) {
	    		
	    			SyncMessageSender.sendGroupBroadcast(chatMessages.db, messageText, chatMessages.messageGuid, targetGuid);
	    		} else {
	    			
                	SyncMessageSender.sendItemComment(
                			chatMessages.db,
                			chatMessages.itemType,
                			chatMessages.itemRowId,
                			messageText,
                			4,
                			-1L,
                			targetGuid);
	    		}
                
			} else if (
					skipConfirm || 
					(chatMessages.buddy != null && MessageHelper.isImageFile(buddyId) && 
					chatMessages.buddy.isVCClient() && rememberCheckBox.isChecked())) {
				
				MessageHelper.saveRotatedImage(chatMessages, buddyId, targetGuid);
	    		
	    		String messageText = chatMessages.messageInput.getText().toString();
	    		if (AppUtils.isNullOrEmpty(messageText)) {
	    			messageText = "[FILE]";
	    		}
	    		
	    		SyncMessageSender.sendMessageText(chatMessages.db, messageText, chatMessages.userId, chatMessages, targetGuid);
	    		
			} else if (MessageHelper.isImageFile(buddyId) && rememberCheckBox.isChecked()) {
		
				MessageHelper.saveRotatedImage(chatMessages, buddyId, targetGuid);
				// The return skips clearInput, so the typed text survives this path and the next
				// one.
				SyncMessageSender.sendFileTool(targetGuid, chatMessages.pendingFilePath, chatMessages);
				return;
				
	    	} else {
	    		
	    		// All remaining cases hand off to sendFileTool with buddyId, and the input is kept.
	    		SyncMessageSender.sendFileTool(buddyId, chatMessages.pendingFilePath, chatMessages);
	    		return;
	    	}
			
    		// Reached only by the guid path and the text-message path.
    		chatMessages.clearInput();
    		
		} catch (Exception ex) {
			// On failure the input is left uncleared.
			Logger.log("ConfirmSendFile Confirm Error:" + ex.getMessage());
		}
	}
}
