/*
 * Builds the views of the horizontal attachment strip from a list of attachment records, and runs
 * the picture zoom. getView makes one cell per item, a thumbnail or an icon that getItemType
 * chooses. zoomImage and zoomImageIn both lead to zoomInto, which lays a dark overlay and a
 * full-size image over the window's content frame and animates the image out of the thumbnail's
 * bounds. zoomed, runningAnimator, zoomOverlay and zoomView carry that state between calls, and
 * clickZoomedView reverses the zoom through the restore listener set on the image.
 */
package com.talvevo.vcorganizer;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevo.vcorganizer.messaging.MessageHelper;

import java.util.ArrayList;

/**
 * Adapter of an item's attachments for the horizontal attachment strip: a thumbnail or type icon
 * with the file name. Pictures can be zoomed from their thumbnail to the whole window and back.
 */
public class AttachmentAdapter extends BaseAdapter {

	/**
	 * Used for views and resources, and cast to Activity in zoomImage, so zoomImage needs an
	 * Activity context.
	 */
	Context context;
	/**
	 * May be null, and getCount then reports 0; getItem and the other position lookups still index
	 * it directly and need a valid position.
	 */
	private ArrayList<AttachEntity> items;
	/** Light text on a dark background. */
	public boolean dark = false;
	/** True while a picture is shown zoomed. */
	public boolean zoomed = false;
	public boolean selectionMode = false;
	/**
	 * Kept so that a new zoom can cancel an animation that is still running.
	 */
	Animator runningAnimator;
	/**
	 * The platform's short animation time in milliseconds, read once here.
	 */
	int animDuration;
	/**
	 * The overlay and the image of the current zoom; each zoomInto call replaces them.
	 */
	private LinearLayout zoomOverlay;
	private ImageView zoomView;

	public AttachmentAdapter(Context context, ArrayList<AttachEntity> items) {
		this.context = context;
		this.items = items;
		animDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	public void setItems(ArrayList<AttachEntity> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public AttachEntity getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids follow the list order and change when the list is
		// replaced.
		return position;
	}

	public AttachEntity getAttachment(int position) {
		return items.get(position);
	}

	public String getAttachmentPath(int position) {
		return items.get(position).file.getAbsolutePath();
	}

	/** 1 picture, 2 other media, 3 voice recording, 0 any other file. */
	public int getItemType(int position) {
		// The checks run in the order picture, voice, other media, so a name that both isVoiceFile
		// and isMediaFile accept is reported as 3.
		String name = items.get(position).file.getName();
		if (MessageHelper.isImageFile(name)) {
			return 1;
		}
		if (AttachmentUtils.isVoiceFile(name)) {
			return 3;
		}
		if (MessageHelper.isMediaFile(name)) {
			return 2;
		}
		return 0;
	}

	public void clearSelection() {
		selectionMode = false;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Builds a new cell on each call. Sizes are in dp scaled to pixels: at density 2 the icon
		// is 128 px square and the padding is 8 px.
		AttachEntity item = items.get(position);
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (64 * density);
		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.VERTICAL);
		row.setGravity(Gravity.CENTER_HORIZONTAL);
		int pad = (int) (4 * density);
		row.setPadding(pad, pad, pad, pad);

		ImageView icon = new ImageView(context);
		icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
		String path = item.file.getAbsolutePath();
		Bitmap thumb = null;
		int type = getItemType(position);
		// Only pictures whose file exists get a thumbnail; a failed or null load falls back to the
		// type icon below.
		if (type == 1 && item.file.exists()) {
			try {
				thumb = AttachmentUtils.loadSquareThumbnail(path, size, size);
			} catch (Exception ex) {
				Logger.log("loadSquareThumbnail Error:" + ex.getMessage());
			}
		}
		if (thumb != null) {
			icon.setImageBitmap(thumb);
		} else {
			icon.setImageResource(type == 1 ? R.drawable.chat_photo : type == 2 ? R.drawable.chat_video
					: type == 3 ? R.drawable.chat_audio : R.drawable.chat_file);
		}
		row.addView(icon, new LinearLayout.LayoutParams(size, size));

		TextView name = new TextView(context);
		name.setText(item.file.getName());
		name.setSingleLine(true);
		name.setEllipsize(TextUtils.TruncateAt.MIDDLE);
		name.setGravity(Gravity.CENTER);
		name.setTextColor(dark ? Color.WHITE : Color.BLACK);
		row.addView(name, new LinearLayout.LayoutParams(size, LinearLayout.LayoutParams.WRAP_CONTENT));
		return row;
	}

	/** Zooms the picture at path from the thumbnail view to the whole window. */
	public void zoomImage(View thumbView, String path) {
		// The window's content view must be a FrameLayout, since zoomInto casts it.
		zoomInto(thumbView, path, ((Activity) context).findViewById(android.R.id.content));
	}

	/** Like zoomImage, over the window that holds root. */
	public void zoomImageIn(View thumbView, String path, LinearLayout root) {
		zoomInto(thumbView, path, root.getRootView().findViewById(android.R.id.content));
	}

	/** Shrinks a zoomed picture back to its thumbnail. */
	public void clickZoomedView() {
		// Acts only while zoomed and while a zoom image exists, by firing the click listener that
		// zoomInto set on it.
		if (zoomed && zoomView != null) {
			zoomView.performClick();
		}
	}

	private void zoomInto(View thumbView, String path, View content) {
		if (runningAnimator != null) {
			runningAnimator.cancel();
		}
		FrameLayout frame = (FrameLayout) content;
		// Takes the previous zoom's overlay and image off the window first, so that zooms do not
		// pile up.
		if (zoomOverlay != null) {
			((ViewGroup) zoomOverlay.getParent()).removeView(zoomOverlay);
			((ViewGroup) zoomView.getParent()).removeView(zoomView);
		}
		zoomOverlay = new LinearLayout(context);
		zoomOverlay.setBackgroundColor(0xE0000000);
		frame.addView(zoomOverlay, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		zoomView = new ImageView(context);
		zoomView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Loads the picture for the frame's longest side, or at 1024 when the frame has not been
		// laid out and both sides are 0.
		int maxSide = Math.max(frame.getWidth(), frame.getHeight());
		zoomView.setImageBitmap(AttachmentUtils.loadThumbnail(path, maxSide > 0 ? maxSide : 1024));
		frame.addView(zoomView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		Rect startBounds = new Rect();
		Rect finalBounds = new Rect();
		Point globalOffset = new Point();
		thumbView.getGlobalVisibleRect(startBounds);
		frame.getGlobalVisibleRect(finalBounds, globalOffset);
		// Shifts both rectangles into the frame's own coordinates, which the X and Y animations
		// use.
		startBounds.offset(-globalOffset.x, -globalOffset.y);
		finalBounds.offset(-globalOffset.x, -globalOffset.y);
		float startScale;
		// A zero height would divide by zero, so the zoom then starts unscaled from the thumbnail
		// bounds.
		if (finalBounds.height() == 0 || startBounds.height() == 0) {
			startScale = 1f;
		} else if ((float) finalBounds.width() / finalBounds.height() > (float) startBounds.width() / startBounds.height()) {
			// Keep the aspect ratio: widen the start bounds to the final shape.
			startScale = (float) startBounds.height() / finalBounds.height();
			int delta = (int) ((startScale * finalBounds.width() - startBounds.width()) / 2);
			startBounds.left -= delta;
			startBounds.right += delta;
		} else {
			// Example: final 1080x1920 and thumbnail 128x128 give startScale 128/1080, about
			// 0.1185, and delta (0.1185*1920-128)/2, about 49. The start box grows to 128x226, the
			// window's shape.
			startScale = (float) startBounds.width() / finalBounds.width();
			int delta = (int) ((startScale * finalBounds.height() - startBounds.height()) / 2);
			startBounds.top -= delta;
			startBounds.bottom += delta;
		}
		// Hides the thumbnail so that the image seems to grow out of it.
		thumbView.setAlpha(0f);
		// Scaling about the top-left corner keeps the scaled image's corner on the animated X and
		// Y.
		zoomView.setPivotX(0f);
		zoomView.setPivotY(0f);
		AnimatorSet set = new AnimatorSet();
		set.play(ObjectAnimator.ofFloat(zoomView, View.X, startBounds.left, finalBounds.left))
				.with(ObjectAnimator.ofFloat(zoomView, View.Y, startBounds.top, finalBounds.top))
				.with(ObjectAnimator.ofFloat(zoomView, View.SCALE_X, startScale, 1f))
				.with(ObjectAnimator.ofFloat(zoomView, View.SCALE_Y, startScale, 1f));
		set.setDuration(animDuration);
		set.setInterpolator(new DecelerateInterpolator());
		set.addListener(new AttachmentAnimationListener(this));
		set.start();
		runningAnimator = set;
		// Set at once, not when the animation ends.
		zoomed = true;
		// The image and the overlay get the same start bounds and scale, so a tap on either
		// shrinks the picture back toward the hidden thumbnail.
		zoomView.setOnClickListener(new ImageRestoreClickListener(this, zoomOverlay, zoomView, startBounds, startScale,
				thumbView));
		zoomOverlay.setOnClickListener(new ImageRestoreClickListener(this, zoomOverlay, zoomView, startBounds,
				startScale, thumbView));
	}
}
