package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;

/**
 * Draws an item's picture into its row's frame, behind the frame's other views. The picture drawn
 * before is removed first; the frame's other views stay. The picture loads off the UI thread through
 * BitmapWorkerTask, as a square of a quarter (a sixth for a thumbnail) of the screen width, faded when it is shown as a watermark.
 */
final class DrawRowPictureTask {

	static void startDraw(RelativeLayout frame, String path, boolean thumbnail, boolean watermark) {
		if (frame == null) return;
		View old = frame.findViewWithTag(DrawRowPictureTask.class);
		if (old != null) frame.removeView(old);
		if (AppUtils.isNullOrEmpty(path)) return;
		frame.setVisibility(View.VISIBLE);
		ImageView image = new ImageView(frame.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (watermark) image.setAlpha(0.3f);
		image.setTag(DrawRowPictureTask.class);
		frame.addView(image, 0);
		int screenWidth = frame.getResources().getDisplayMetrics().widthPixels;
		BitmapWorkerTask.loadBitmap(path, screenWidth / (thumbnail ? 6 : 4), -1, -1, image);
	}
}
