/*
 * A delayed job that loads one cell thumbnail, but only if the image view still shows the same
 * file.
 */
package com.talvevo.vcorganizer;

import android.widget.ImageView;

import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;

final class ImagePrintTask implements Runnable {

	public ImageView imageView;

	public String fileName;

	public String cachePrefix;
	public int thumbWidth;

	final NoteListAdapter owner;

	ImagePrintTask(NoteListAdapter owner){
		this.owner=owner;

	}

	@Override
	public void run() {

		Logger.log("PrintImage, filename: " + this.fileName);

		// The adapter tags the view with its current picture path, so a recycled cell that now has
		// a different path skips the load.
		Object tag = imageView.getTag();
		if (tag != null && fileName.compareTo((String) tag) == 0) {
			BitmapWorkerTask.loadBitmapWithPrefix(this.fileName, this.thumbWidth, -1, -1, imageView, cachePrefix);
		} else {
			Logger.log("PrintImage, filename been changed, skip +++++++++++++++++++:"
					+ this.fileName);
		}

	}

}
