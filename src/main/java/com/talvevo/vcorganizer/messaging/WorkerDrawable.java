package com.talvevo.vcorganizer.messaging;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * Placeholder drawable of an ImageView whose bitmap a BitmapWorkerTask is still loading; it holds
 * the task weakly so that a new load for the view can find and cancel it.
 */
public class WorkerDrawable extends BitmapDrawable {

	private final WeakReference<BitmapWorkerTask> taskRef;

	public WorkerDrawable(Resources res, Bitmap bitmap, BitmapWorkerTask task) {
		super(res, bitmap);
		taskRef = new WeakReference<BitmapWorkerTask>(task);
	}

	public BitmapWorkerTask getTask() {
		return taskRef.get();
	}
}
