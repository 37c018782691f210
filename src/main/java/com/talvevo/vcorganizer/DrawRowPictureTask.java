package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talvevo.vcorganizer.messaging.BitmapWorkerTask;

/**
 * Draws an item's picture into its row's frame. The frame is emptied first; without a path it is
 * hidden. The picture loads off the UI thread through BitmapWorkerTask, as a square of a quarter
 * (a sixth for a thumbnail) of the screen width, faded when it is shown as a watermark.
 */
final class DrawRowPictureTask {

	static void startDraw(RelativeLayout frame, String path, boolean thumbnail, boolean watermark) {
		if (frame == null) return;
		frame.removeAllViews();
		if (AppUtils.isNullOrEmpty(path)) {
			frame.setVisibility(View.GONE);
			return;
		}
		frame.setVisibility(View.VISIBLE);
		ImageView image = new ImageView(frame.getContext());
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		if (watermark) image.setAlpha(0.3f);
		frame.addView(image);
		int screenWidth = frame.getResources().getDisplayMetrics().widthPixels;
		BitmapWorkerTask.loadBitmap(path, screenWidth / (thumbnail ? 6 : 4), -1, -1, image);
	}
}
