package com.talvevo.vcorganizer;

import android.widget.ImageView;

public interface OnImageBindListener {

	/**
	 * Receives the calendar item together with the image view to fill.
	 */
	public boolean onBindImage(EventItem taskItem, ImageView imageView);
}
