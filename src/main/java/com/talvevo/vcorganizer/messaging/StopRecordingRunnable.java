package com.talvevo.vcorganizer.messaging;

import android.graphics.drawable.AnimationDrawable;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.Logger;

/**
 * Ends a recording in the UI: clears recordingMode and playbackMode, shows the play icon, starts
 * the sending animation, stops the timer updates and refreshes the recording buttons. Nothing
 * happens while recordingIcon is null.
 */
class StopRecordingRunnable implements Runnable {
	
	final ChatMessages chatMessages;

	StopRecordingRunnable(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void run() {
		try {
	    	
			if (chatMessages.recordingIcon != null) {

	    		chatMessages.recordingMode = false;
	    		
	    		// UI refresh to stop recording
	    		
	    		chatMessages.setRecording(chatMessages.recordingMode);
	    		
	    		chatMessages.recordingIcon.setImageResource(R.drawable.play);			
	    		
	    		chatMessages.playbackMode = false;
	    		// The sending icon's drawable must be an AnimationDrawable; otherwise the cast
	    		// throws and the remaining steps are skipped.
	    		AnimationDrawable frameAnimationSend = (AnimationDrawable)chatMessages.sendingIcon.getDrawable();
	    		frameAnimationSend.start();

				chatMessages.stopUpdateThread();

				chatMessages.updateRecordingButtons();
			}
	    	
		} catch (Exception e) {
			Logger.log("stopRecordingThread Error:" + e.getMessage());
		}
	}
};
