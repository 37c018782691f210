package com.talvevo.vcorganizer.messaging;

import android.view.MotionEvent;
import android.view.View;

import com.talvevo.vcorganizer.AppUtils;
import com.talvevo.vcorganizer.Logger;

/**
 * Press and hold to record. Down opens the recording menu and up or cancel stops recording.
 */
class SendButtonTouchListener implements View.OnTouchListener {
	
	final ChatMessages chatMessages;
	
	SendButtonTouchListener(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		try {
			// With neither a buddy nor a guid there is no target, so the touch is not consumed.
			if (chatMessages.buddy == null && AppUtils.isNullOrEmpty(chatMessages.messageGuid)) {
				return false;
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

				chatMessages.stopVCChatRecording();
				
				return true;
			} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				chatMessages.showRecordingMenu();

				return true;
			}
		} catch (Exception e) {
			Logger.log("mButtonSend onTouch Error:" + e.getMessage());
		}
		
		// Move and failed events fall through here unconsumed.
		return false;
	}
}
