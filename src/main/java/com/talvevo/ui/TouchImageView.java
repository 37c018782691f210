/*
 * Shows a picture through an image matrix that the view builds and changes itself. fitImage sets
 * the base fit and resets zoom whenever the size or the drawable changes. Pinches and one-finger
 * drags then post scales and translations onto the same matrix. After each change, keepInside
 * corrects the translation so the picture cannot drift out of place.
 */
package com.talvevo.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that fits its picture and lets the user zoom with two fingers (up to the maximum
 * zoom) and pan the zoomed picture with one.
 */
public class TouchImageView extends ImageView implements View.OnTouchListener {

	private final Matrix matrix = new Matrix();
	private final PointF last = new PointF();
	private ScaleGestureDetector scaleDetector;
	/**
	 * Zoom bounds are relative to the fitted size, so a minScale of 1 stops zooming out below the
	 * fit.
	 */
	private float minScale = 1f;
	private float maxScale = 3f;
	private float zoom = 1f;
	private float fitScale = 1f;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setClickable(true);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newZoom = Math.max(minScale, Math.min(maxScale, zoom * factor));
				// The factor is recomputed from the clamped zoom so the matrix and zoom stay in
				// step; at zoom 2.8, a factor of 1.2 is cut to 3/2.8, about 1.07.
				factor = newZoom / zoom;
				zoom = newZoom;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				keepInside();
				setImageMatrix(matrix);
				return true;
			}
		});
		setOnTouchListener(this);
	}

	public void setMaxZoom(float max) {
		maxScale = max;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	/** Scales the picture to fit the view and centres it. */
	private void fitImage() {
		Drawable d = getDrawable();
		// Without a size or an intrinsic width there is nothing to fit yet; a later onSizeChanged
		// or setImageDrawable repeats the fit.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0) {
			return;
		}
		float dw = d.getIntrinsicWidth();
		float dh = d.getIntrinsicHeight();
		fitScale = Math.min(getWidth() / dw, getHeight() / dh);
		zoom = 1f;
		matrix.reset();
		matrix.postScale(fitScale, fitScale);
		matrix.postTranslate((getWidth() - dw * fitScale) / 2, (getHeight() - dh * fitScale) / 2);
		setImageMatrix(matrix);
	}

	/** Keeps a picture larger than the view covering it, and a smaller one centred. */
	private void keepInside() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		float[] v = new float[9];
		matrix.getValues(v);
		float w = d.getIntrinsicWidth() * v[Matrix.MSCALE_X];
		float h = d.getIntrinsicHeight() * v[Matrix.MSCALE_Y];
		float dx = fix(v[Matrix.MTRANS_X], getWidth(), w);
		float dy = fix(v[Matrix.MTRANS_Y], getHeight(), h);
		matrix.postTranslate(dx, dy);
	}

	/**
	 * Returns the shift needed on one axis. Content no larger than the view is centred. Larger
	 * content may not leave a gap: with a 1000-wide view and 1500-wide content, a translation of
	 * 100 gives -100, and one of -600 gives 100.
	 */
	private static float fix(float trans, float viewSize, float contentSize) {
		if (contentSize <= viewSize) {
			return (viewSize - contentSize) / 2 - trans;
		}
		if (trans > 0) {
			return -trans;
		}
		if (trans < viewSize - contentSize) {
			return viewSize - contentSize - trans;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			// Panning needs a single finger and no pinch in progress, so only the scale gesture
			// moves the picture while two fingers are down.
			if (!scaleDetector.isInProgress() && event.getPointerCount() == 1) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				keepInside();
				setImageMatrix(matrix);
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the start point moves to the finger that stays, so the next
			// drag does not jump.
			int remaining = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(remaining), event.getY(remaining));
			break;
		}
		return true;
	}
}
