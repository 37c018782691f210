/*
 * Shows a SeekBar turned on its side, so progress grows from bottom to top. Measuring and size
 * changes pass width and height swapped to the SeekBar code, and drawing rotates the canvas -90
 * degrees and shifts it by the height so the bar appears vertical. Touch handling works out
 * progress from the finger's Y position itself and reports to a listener held in this class.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	/**
	 * Kept here because setOnSeekBarChangeListener is overridden and never hands the listener to
	 * SeekBar; only onTouchEvent calls it.
	 */
	private OnSeekBarChangeListener l;
	private int lastProgress;

	protected VerticalSeekBar() {
		super(null);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);

		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures with the specs swapped and then swaps the result back, so the height offered by
		// the parent becomes the bar's length.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {

		case MotionEvent.ACTION_DOWN:
			if (l != null) {
				l.onStartTrackingTouch(this);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			super.onTouchEvent(event);

			// Calculate the progress.
			int p = getMax() - (int) (getMax() * event.getY() / getHeight());

			// Make sure we're not below 0
			if (p < 0) {
				p = 0;
			}

			// Make sure we're under getMax()
			if (p > getMax()) {
				p = getMax();
			}

			setProgress(p);

			// Only inform the listener of _REAL_ changes.
			// i.e: ignore if we've moved a pixel but the progress has not
			// changed due to remainder.
			if (p != lastProgress) {
				lastProgress = p;
				if (l != null) {
					l.onProgressChanged(this, p, true);
				}
			}
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			break;

		case MotionEvent.ACTION_UP:
			if (l != null) {
				l.onStopTrackingTouch(this);
			}
			setPressed(false);
			setSelected(false);
			return true;
		case MotionEvent.ACTION_CANCEL:
			super.onTouchEvent(event);
			setPressed(false);
			setSelected(false);
			return true;
		// Other actions are consumed without changing the pressed state.
		default:
			return true;
		}
		
		// Down and move end here and show the bar as pressed and selected.
		setPressed(true);
		setSelected(true);
		return true;
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		l = listener;
	}

}
