/*
 * Polling step for voice playback. It copies the player's position into the playing row's
 * PlayStatus and seek bar, then reposts itself on the owner's handler every 200 ms until playback
 * nears the end.
 */
package com.talvevo.vcorganizer.messaging;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.R;

class PlayProgressUpdater implements Runnable {
	final MessageAdapter owner;
	PlayProgressUpdater(MessageAdapter owner) {
		this.owner = owner;
	}
	
	@Override
	public void run() {
		try {
		Logger.log("updateTimerThread start play_msg_rowid:" + this.owner.playingRowId);
		// A missing entry for playingRowId gives a null playStatus. The exception is logged, and
		// polling stops because nothing reposts.
		PlayStatus playStatus = this.owner.voicePlayStates.get(this.owner.playingRowId);
		
		int startTime;			
		startTime = this.owner.player.getCurrentPosition();
		playStatus.position = startTime;
		playStatus.seekBar.setProgress(startTime);
		
		int finalTime = playStatus.duration;

		Logger.log("updateTimerThread startTime:" + startTime);
		Logger.log("updateTimerThread <playStatus.duration:" + playStatus.duration);

		// Stops within one second of the duration. With a duration of 5000, a position of 3900
		// reposts. A position of 4100 fills the bar, restores the play icon, resets the position
		// and sets playingRowId to -1.
		if(startTime < finalTime - 1000) {
			this.owner.handler.postDelayed(this, 200);
		}
		else {
			playStatus.seekBar.setProgress(playStatus.seekBar.getMax());
			playStatus.playIcon.setImageResource(R.drawable.play);
			playStatus.position = 0;
			this.owner.playingRowId = -1;
		}
		}
		catch(Exception ex) {
			Logger.log("updateTimerThread Error:" + ex.getMessage());
		}
	}
	
}
