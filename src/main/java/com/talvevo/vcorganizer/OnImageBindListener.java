package com.talvevo.vcorganizer;

import android.widget.ImageView;

public interface OnImageBindListener {

	/**
	 * Receives the task item together with the image view to fill.
	 */
	public boolean onBindImage(TaskItem taskItem, ImageView imageView);
}
