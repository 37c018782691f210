package com.talvevo.vcorganizer.messaging;

import android.widget.SeekBar;

import com.talvevo.vcorganizer.Logger;
import com.talvevo.vcorganizer.MessageEntity;

/**
 * Seek bar listener for a voice message that stores user drags as that row's playback position in
 * the adapter's voicePlayStates map.
 */
class PlaybackSeekListener implements SeekBar.OnSeekBarChangeListener{
	final MessageAdapter owner;
	final MessageEntity item;
	PlaybackSeekListener(MessageAdapter owner, MessageEntity item) {
		this.owner = owner;
		this.item = item;
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Progress set by code, such as PlayProgressUpdater, is ignored. A disabled PlayStatus
		// leaves the position unchanged, and a missing one throws and is logged.
		if(fromUser) {
			try
			{
				PlayStatus playStatus = this.owner.voicePlayStates.get(item.rowId);
				if(playStatus.enabled) {
					playStatus.position = progress;
				}
			}
			catch(Exception ex) {
				Logger.log("onProgressChanged Error:" + ex.getMessage());
			}
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
	
};
