/*
 * Loads scaled bitmaps into ImageViews, using an in-memory cache when it can and otherwise
 * decoding on a background AsyncTask. loadBitmapWithPrefix cancels any earlier load still attached
 * to the view and checks the cache. On a miss it hides the view, installs a WorkerDrawable holding
 * the default bitmap and the new task, and starts that task. The task decodes in doInBackground,
 * and onPostExecute shows the result only while the view still exists and its tag matches the key.
 * init sets the shared static state once and must run before any load.
 */
package com.talvevo.vcorganizer.messaging;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvevo.vcorganizer.R;
import com.talvevo.vcorganizer.Logger;

import java.lang.ref.WeakReference;

@TargetApi(5)
public class BitmapWorkerTask extends
		AsyncTask<String, Void, Bitmap> {
	
	/**
	 * Decoded once in init and used both as the placeholder during a load and as the fallback
	 * handed to the decoder.
	 */
	public static Bitmap defaultBitmap;
	
	/**
	 * Weak so that a pending task does not keep a discarded view alive; showBitmap does nothing
	 * once the view is collected.
	 */
	private final WeakReference<ImageView> imageViewRef;
	/**
	 * Stays null until doInBackground runs.
	 */
	public String currentKey;
	
	static int screenWidth;
	static int screenHeight;
	/**
	 * Half the smaller screen side: a 1080 x 1920 screen gives 1080 * 0.5 = 540.
	 */
	static int thumbnailSize;

	public BitmapWorkerTask(ImageView imageView) {
		this.currentKey = null; 
		imageViewRef = new WeakReference<ImageView>(imageView);
	}
	
	/**
	 * Reaches the view's task through its WorkerDrawable; returns null for a null view or any
	 * other drawable.
	 */
	private static BitmapWorkerTask getTaskFor(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof WorkerDrawable) {
				WorkerDrawable cDrawable = (WorkerDrawable)drawable;
				return cDrawable.getTask();
			}
		}
		return null;
	}
	
	private static boolean initialized = false;
	
	public static void init(Context context) {
		
		// Later calls are no-ops, so only the first Context's resources and metrics are used.
		if (initialized) return;
		initialized = true;
		
		// API 12 (HONEYCOMB_MR1) and later use BitmapCache and older devices use
		// SupportBitmapCache; the lookup in loadBitmapWithPrefix makes the same choice.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			BitmapCache.init();
		} else {
			SupportBitmapCache.init();
		}
		
		defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.music_video);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		thumbnailSize = screenWidth > screenHeight ? screenHeight : screenWidth;
		thumbnailSize = (int)(thumbnailSize * 0.5);
		
	}
	
	public static void loadBitmap(
			String key,
			int width,
			int height,
			int resId,
			ImageView imageView
			) {
		loadBitmapWithPrefix(key, width, height, resId, imageView, null);
	}
	
	public static void loadBitmapWithPrefix(
			String key,
			int width,
			int height,
			int resId,
			ImageView imageView,
			String fullPathPrefix
			) {
		if (!cancelPreviousLoad(key, imageView))
			return;
		
		BitmapWorkerTask task = new BitmapWorkerTask(imageView);
		
		Bitmap bitmap = null;
		
		// The cache is looked up by prefix plus key, but the task receives the key and the prefix
		// as separate parameters.
		String cacheKey = key;
		if (fullPathPrefix != null) {
			cacheKey = fullPathPrefix + key;
		}
		// Check memory cache
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			bitmap = BitmapCache.get(cacheKey);
		} else {
			bitmap = SupportBitmapCache.get(cacheKey);
		}
		
		// size the image view as a square of the given width
		if (width > 0 && height >= 0 && height >= 0 ) {
			imageView.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
		}
		
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			imageView.setVisibility(View.VISIBLE);
		} else {
			
            Logger.log("BitmapWorkerTask loadBitmap asynctask.");
            
			imageView.setVisibility(View.INVISIBLE);
			// Ties the view to the task so that a later load on the same view can find and cancel
			// it.
			imageView.setImageDrawable(new WorkerDrawable(imageView.getResources(), defaultBitmap, task));
			// Parameters are the key, the width as text and the prefix, which may be null.
			task.execute(key, Integer.toString(width), fullPathPrefix);
		}
	}
	
	public static boolean cancelPreviousLoad(String key, ImageView imageView) {
		BitmapWorkerTask task = getTaskFor(imageView);
		if (task != null) {
			// Compares references. Because currentKey is null until the task starts, a task that
			// has not started yet is cancelled for any non-null key.
			if (task.currentKey != key) {
				task.cancel(true);
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
	
	@Override
	protected Bitmap doInBackground(String... params) {
		
		this.currentKey = params[0];
		int width = Integer.parseInt(params[1]);
		String fullPathPrefix = null;
		// If fewer than three parameters are passed, the catch leaves the prefix null.
		try { // the 3rd param is likely not required
			fullPathPrefix = params[2];
		} catch (Exception e) {}
		
		return BitmapLoader.decodeScaledBitmap(fullPathPrefix, currentKey, width, defaultBitmap);
	}
	
	protected void showBitmap(Bitmap bitmap) {
		if (imageViewRef != null && bitmap != null) {
			final ImageView imageView = imageViewRef.get();
			if (imageView != null) {
	            try {
	    			String viewKey = (String)imageView.getTag();
	    			// A tag naming a different key means the view now belongs to another load, so
	    			// this result is dropped.
	    			if (viewKey != null && viewKey.compareTo(currentKey) != 0)
	    				return;
	    			
					imageView.setImageBitmap(bitmap);
					imageView.setVisibility(View.VISIBLE);
	            } catch (Exception ex) {
	            	Logger.log("BitmapWorkerTask onPostExecute Error:" + ex.getMessage());
	            	return;
	            }
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		showBitmap(bitmap);
	}
}
