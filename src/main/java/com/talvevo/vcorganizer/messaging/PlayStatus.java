package com.talvevo.vcorganizer.messaging;

import android.widget.ImageView;
import android.widget.SeekBar;

/**
 * Per-row voice playback state shared by the adapter's listeners. New instances start enabled,
 * which lets seek input change position.
 */
public class PlayStatus {
	boolean enabled;
	SeekBar seekBar;
	ImageView playIcon;
	int position;
	int duration;
	String path;
	public PlayStatus() {
		this.enabled = true;
	}
}
