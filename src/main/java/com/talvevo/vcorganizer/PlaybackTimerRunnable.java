/*
 * Playback progress tick for a PopupMenu: each run copies the player position into lastProgress,
 * the time label and the seek bar, then re-posts itself on the menu's handler.
 */
package com.talvevo.vcorganizer;

	class PlaybackTimerRunnable implements Runnable {
		final PopupMenu element;
		
		PlaybackTimerRunnable(PopupMenu m) {
			this.element = m;
		}
		
	    @Override
	    public void run() {
	    	try {
		    	final int startTime = element.mPlayer.getCurrentPosition();
		    	
		    	element.lastProgress = startTime;
		    	element.setSeekRecTime(startTime);
		    	element.playerProgressBar.setProgress(startTime);
		    	
		    	Logger.log("updateTimerThread startTime:"+startTime);
		    	Logger.log("updateTimerThread  mPlayer.isPlaying():"+ element.mPlayer.isPlaying());
		    	Logger.log("updateTimerThread playStatus.duration:"+ element.mPlayer.getDuration());
		    	
		    	// Ticks every 200 ms while playing; at the end setStoppedUi releases the player,
		    	// and lastProgress -1 makes the next play start at zero.
		    	if((startTime < element.mPlayer.getDuration() && element.mPlayer.isPlaying() == true)) {
		    		element.handler.postDelayed(this, 200);
		    	}
		    	else {
		    		element.setStoppedUi();
		    		element.lastProgress = -1;
		    	}
	    	}
	    	catch (Exception ex) {
	    		Logger.log("updatePlayTimerThread Error:"+ex.getMessage());
	    	}
	    }
	};
