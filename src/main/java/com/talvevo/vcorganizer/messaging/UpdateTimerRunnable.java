package com.talvevo.vcorganizer.messaging;

import android.os.SystemClock;

import com.talvevo.vcorganizer.Logger;

/**
 * Timer tick while recording. It computes the time elapsed since recordStartTime, shows it as
 * mm:ss, sets the seek bar to the recorder's amplitude, and reposts itself every 100 ms until
 * maxRecordSeconds is reached.
 */
class UpdateTimerRunnable implements Runnable {
	
	final ChatMessages chatMessages;
	
	UpdateTimerRunnable(ChatMessages chatMessages) {
		this.chatMessages = chatMessages;
	}
	
	@Override
	public void run() {
		// update the time label and seek bar
		Logger.log("ChatMessages updateTimerThread running");
		
		chatMessages.delayBase = (SystemClock.uptimeMillis() - chatMessages.recordStartTime);
		chatMessages.delayMarker = chatMessages.delayBase; 
        // 125400 ms gives 125 seconds, which is 2 minutes and 5 seconds, shown as "02:05".
        int secs = (int) (chatMessages.delayMarker / 1000L);
		int mins = secs / 60;
		secs = secs % 60;
		
        // time label
		chatMessages.recordingTimeText.setText("" + String.format("%02d", mins) + ":"+ String.format("%02d", secs));
		
        try {
        	chatMessages.recordingSeekBar.setProgress(chatMessages.mediaRecorder.getMaxAmplitude());
		} catch (Exception ex) {}

		try {
	        // mins * 60 + secs is the total elapsed whole seconds; once it reaches
	        // maxRecordSeconds, recording stops instead of rescheduling.
	        if (mins * 60 + secs < chatMessages.maxRecordSeconds) {
	        	Logger.log("mRecorder.getMaxAmplitude():" + chatMessages.mediaRecorder.getMaxAmplitude());
				chatMessages.updateHandler.postDelayed(this, 100L);
	        } else {
	        	chatMessages.stopVCChatRecording();
	        }
		} catch (Exception ex) {
			
			Logger.log("updateTimerThread postDelay error:" + ex.getMessage());
		}
	}
}
