/*
 * Extends a Gallery so that touches are split into three cases: one-finger paging, one-finger
 * vertical panning, and two-finger pinch tracking. Pans go to a PanListener and pinches to a
 * ZoomListener. On FROYO and later, a GestureDetector with fling and double-tap listeners sees
 * each event first. touchMode tracks how many fingers are down. A second finger sets zooming when
 * enabled is true, and only unlock() clears it. While zooming is set, the base Gallery gets only
 * down and up events. onFling turns horizontal flings into D-pad key presses, so the gallery steps
 * one item.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class ExtendedGallery extends Gallery {

	/**
	 * 0 after the last finger lifts, 1 with one finger down, 2 once a second finger lands; a
	 * pointer-up drops it back to 1.
	 */
	public int touchMode;

	public float downX;
	public float downY;
	public float deltaX;
	public float deltaY;

	public float spanStartX;
	public float spanStartY;
	public float initialSpan;
	public float currentSpan;
	public float prevSpanX;
	public float prevSpanY;
	public float lastSpanX;
	public float lastSpanY;

	public boolean enabled = true;
	int scaleDirection = 0;
	boolean horizontalSpan = true;

	public boolean scrolling = false;
	public boolean moved = false;
	public boolean pending = false;

	GestureListener gestureListener;
	private ZoomListener zoomListener;
	private PanListener panListener;
	private boolean zooming = false;

	float prevX;
	float prevY;
	float lastPrevX;
	float lastPrevY;

	float lastTouchX;
	float lastTouchY;

	private GestureDetector gestureDetector;
    public ExtendedGallery(Context context) {
        super(context);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
        	gestureDetector = new GestureDetector(context,new GalleryFlingListener(this),null,false);
            gestureDetector.setOnDoubleTapListener(new GalleryDoubleTapListener(this));
        }
    }

	/**
	 * mode is true for each pinch move and false when the second finger lifts; nothing is sent
	 * without a listener.
	 */
	private void notifyZoom(boolean mode)
	{
		if(zoomListener != null)
		{
			zoomListener.onTouchEvent(horizontalSpan,scaleDirection,initialSpan ,currentSpan,mode);
		}
	}

	private boolean isRightward(MotionEvent e1, MotionEvent e2) {
		if (e2.getX() > e1.getX())
			return true;

		return false;
	}

	public void setGestureListener(GestureListener listener) {
		gestureListener = listener;
	}

	public void setPanListener(PanListener listener) {
		panListener = listener;
	}

	public void setZoomListener(ZoomListener listener) {
		zoomListener = listener;
	}

	public boolean isZooming()
	{
		return zooming;
	}

	/**
	 * The only place zooming is cleared, so one-finger moves keep panning instead of paging until
	 * this is called.
	 */
	public void unlock()
	{
		Logger.log("ExtendGallery Unlock ++++++++++++++++++++++++++++");
		zooming = false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		try
		{
			// A vertical fling travelling over 200 px at over 200 px/s is consumed without paging.
			// Example: e1.y=100, e2.y=350, velocityY=-500 gives 250 > 200 and 500 > 200.
			if(e2.getY() - e1.getY() > 200 &&  Math.abs(velocityY) > 200)
			{
				return true;
			}
			if(e1.getY() - e2.getY() > 200 &&  Math.abs(velocityY) > 200)
			{
				return true;
			}
			// A rightward drag maps to DPAD_LEFT (previous item), anything else to DPAD_RIGHT; an
			// exception here is logged and false is returned.
			int keyCode =  isRightward(e1,e2) ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
	        onKeyDown(keyCode,null);
			return true;
		}
		catch(Exception e)
		{
			Log.v("TEST", "onFling Error:" + e.getMessage());
		}

		return false;
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {

		try
		{
			// When the detector consumes an event, none of the state below is updated for it.
			if (gestureDetector != null && gestureDetector.onTouchEvent(event))
			{
				Logger.log("mGestureDetector consumes the event @@@@@@@@@@@@@");
				return true;
			}

			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			// Each new gesture resets the per-gesture flags and anchors every tracked position at
			// the down point.
			case MotionEvent.ACTION_DOWN:
				scrolling = false;
				moved = false;
				pending = false;
				scaleDirection = 0;
				touchMode = 1;
				downX = event.getX(0);
				downY = event.getY(0);
				prevX = event.getX(0);
				prevY = event.getY(0);
				lastPrevX = event.getX(0);
				lastPrevY = event.getY(0);
				lastTouchX = event.getX(0);
				lastTouchY = event.getY(0);

				if(zooming)
					super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_UP:
				touchMode = 0;
				if(zooming)
					super.onTouchEvent(event);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (touchMode == 2) {
					notifyZoom(false);
				}
				touchMode = 1;
				break;
			case MotionEvent.ACTION_MOVE:

				// Panning while zoomed sends the change since the previous move, scaled by 1.5.
				// moved is set once the finger is more than 10 px from the down point. Example:
				// down at (100,100), move to (106,108) gives a distance of exactly 10, so moved
				// stays false.
				if (touchMode == 1 && zooming && scrolling == false) {

					lastPrevX = prevX;
					lastPrevY = prevY;
					prevX = event.getX(0);
					prevY = event.getY(0);
					deltaX = prevX - lastPrevX;
					deltaY = prevY - lastPrevY;
					try {
						float distance = (float) Math.sqrt(((prevX - downX) * (prevX - downX) + (prevY - downY) * (prevY - downY)));
						if (distance > 10f) {
							moved = true;
						}
					} catch (Exception e) {
					}

					if (panListener != null)
						panListener.onScroll(deltaX * 1.5f, deltaY * 1.5f);
				}

				if (touchMode == 1 && zooming == false)
				{
					// Each move is compared with the down point or the last move passed on, so a
					// slow drag adds up. Moves under 10 px on both axes are consumed.
					float dx = event.getX(0) - lastTouchX;
					float dy = event.getY(0) - lastTouchY;
					if(Math.abs(dx) < 10 && Math.abs(dy) < 10)
					{
						return true;
					}
					lastTouchX = event.getX(0);
					lastTouchY = event.getY(0);

					// A vertical-dominant move is sent to the pan listener doubled and consumed,
					// so the gallery does not scroll; a horizontal one falls through to the base
					// Gallery. Example: dx=4, dy=-15 gives onScroll(0, -30).
					if(Math.abs(dy) > Math.abs(dx))
					{
						if (panListener != null)
						{
							panListener.onScroll(0, dy * 2.0f);
							moved = true;
						}
						return true;
					}
				}

				// A growing span gives scaleDirection 1; an equal or shrinking one gives -1.
				// Example: start diff (100,0) with initialSpan 100, now (160,10), span about
				// 160.3, so 1. Since |160-100| > |10-0|, horizontalSpan becomes false. scrolling
				// stays true until the next down, which blocks one-finger panning.
				if (touchMode == 2) {
					float diffX = event.getX(0) - event.getX(1);
					float diffY = event.getY(0) - event.getY(1);

					prevSpanX = lastSpanX;
					prevSpanY = lastSpanY;
					lastSpanX = Math.abs(diffX);
					lastSpanY = Math.abs(diffY);

					currentSpan = (float) Math.sqrt(diffX * diffX + diffY * diffY);
					if (currentSpan > initialSpan) {
						scaleDirection = 1;
						if (Math.abs(diffX - spanStartX) > Math.abs(diffY
								- spanStartY))
							horizontalSpan = false;
						else
							horizontalSpan = true;

					} else {
						scaleDirection = -1;
						if (Math.abs(diffX - spanStartX) > Math.abs(diffY
								- spanStartY))
							horizontalSpan = false;
						else
							horizontalSpan = true;
					}
					scrolling = true;
					notifyZoom(true);
				}
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			{
				// touchMode becomes 2 even when enabled is false, so pinch spans are still tracked
				// and reported.
				if(enabled)
					zooming = true;
				touchMode = 2;

		        pointer2X = event.getX(1);
		        pointer2Y = event.getY(1);

		        float diffX = event.getX(0) - event.getX(1);
		        float diffY = event.getY(0) - event.getY(1);

				spanStartX = diffX;
				spanStartY = diffY;
				initialSpan = (float) Math.sqrt(diffX * diffX + diffY * diffY);
				prevSpanX = Math.abs(diffX);
				prevSpanY = Math.abs(diffY);
				lastSpanX = prevSpanX;
				lastSpanY = prevSpanY;
				break;
			}
			}
			// Without zooming the base Gallery decides; with it, every event that reaches here is
			// consumed.
			if(zooming == false)
			{
				if(super.onTouchEvent(event))
					return true;
				return false;
			}
			return true;
		}
		catch(Exception e)
		{
			Logger.log("ExtendGallery onTouchEvent Error:" + e.getMessage());
			// On any failure the event is handed to the base Gallery rather than lost.
			return super.onTouchEvent(event);
		}
	} // END - onTouchEvent
    /**
     * Position of the second finger when it went down.
     */
    public float pointer2X;
    public float pointer2Y;
}
