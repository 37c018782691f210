/*
 * Turns broadcasts into updates on the chat screen. Presence changes refresh the title, "refresh"
 * reloads the list when it concerns the conversation being shown, and "refresh_download" forwards
 * download progress. While the activity is stopped, nothing is updated, but a "refresh" sets
 * receivedUpdateWhenStopped.
 */
package com.talvevo.vcorganizer.messaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;

class ChatMessageListReceiver extends BroadcastReceiver {
	
	final ChatMessages chatMessages;
	
	ChatMessageListReceiver(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void onReceive(Context context0, Intent intent0) {
		
		String action = intent0.getAction();
		
		Logger.log("ChatMessages onReceive :" + action);
		
		try {
			
			// Any other action arriving while stopped is dropped without a flag.
			if (chatMessages.stoppedInBackground) {
				// if message refresh came in when stopped, set needRefresh to true
				if (action.compareTo("refresh") == 0) {
					chatMessages.receivedUpdateWhenStopped = true;
				}
				Logger.log("onStopStage, skip update");
				return;
			}
			
			if (action.compareTo(MainService.ACTION_XMPP_PRESENCE_CHANGED) == 0) {
				Logger.log("ChatMessages ACTION_XMPP_PRESENCE_CHANGED, refresh title.");
				// Only a buddy chat, which has no message guid, takes its title from buddyName.
				if (AppUtils.isNullOrEmpty(chatMessages.messageGuid))
					chatMessages.setActivityTitle(chatMessages.buddyName);
				return;
			}
			
			String from = intent0.getStringExtra("from");
			Logger.log("from:" + from);
			String buddyID = MessageHelper.getUserId(from);
			Logger.log("buddyID:" + buddyID);
			
			String guid = intent0.getStringExtra("guid");
			
			// Runs for every broadcast that gets past the presence check, including actions that
			// then match nothing.
			chatMessages.updateActionButtons();
			
			if (action.compareTo("refresh") == 0) {
				// In a buddy chat, a blank sender or one whose id equals userId triggers the
				// reload. In a guid thread, the broadcast's guid must equal messageGuid.
				if (AppUtils.isNullOrEmpty(chatMessages.messageGuid)) {
					if (MessageHelper.isBlank(buddyID) || 
							buddyID.compareTo(chatMessages.userId) == 0) {
						boolean toBottom = intent0.getBooleanExtra("ToBottom", true);
						chatMessages.updateMessageList(toBottom);
					}	
					// else, ignore it, the buddy is not current buddy.
				} else if (AppUtils.isEqualNullSafe(chatMessages.messageGuid, guid)) {
					boolean toBottom = intent0.getBooleanExtra("ToBottom", true);
					chatMessages.updateMessageList(toBottom);
				}
			}
			
			if (action.compareTo("refresh_download") == 0) {
				// Missing extras default to -1, or false for the flags.
				long progress = intent0.getLongExtra("progress", -1);
				long total = intent0.getLongExtra("total", -1);
				long msgRowId = intent0.getLongExtra("msg_rowid", -1);
				boolean confirm = intent0.getBooleanExtra("confirm", false);
				
				boolean encrypt_decrypt = intent0.getBooleanExtra("encrypt_decrypt", false);
				
				Logger.log("progress:" + progress);
				Logger.log("total:" + total);
				Logger.log("msg_rowid:" + msgRowId);
				
				chatMessages.updateListDownload(msgRowId, progress, total, confirm, encrypt_decrypt);
			}
		} catch (Exception e) {
			// A null action makes compareTo throw, and the exception ends up here.
			Logger.log("BroadcastReceiver Error: " + e.getMessage());
		}
	}
}
