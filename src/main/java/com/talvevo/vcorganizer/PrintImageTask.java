/*
 * Loads a thumbnail into an image view at one sixth of the owner's widthPixels, for example 180
 * for 1080.
 */
package com.talvevo.vcorganizer;

import android.widget.ImageView;

import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;

final class PrintImageTask implements Runnable {
	public ImageView imageView;
	public String fileName;
	
	final  NoteCategoryListAdapter owner;
	PrintImageTask(NoteCategoryListAdapter noteListAdapter2) {
		owner = noteListAdapter2;
	}

	public void run() {
		Logger.log("PrintImage, filename: " + fileName);
		// The load runs only while the view's tag still equals fileName; if the tag has changed,
		// the load is skipped.
		if (fileName.compareTo((String)imageView.getTag()) == 0) {
			BitmapWorkerTask.loadBitmapWithPrefix(fileName, owner.widthPixels/6, -1, -1, imageView, owner.imageKeyPrefix);
		} else {
			Logger.log("PrintImage, filename been changed, skip +++++++++++++++++++:" + fileName);			
		}

	}

}
