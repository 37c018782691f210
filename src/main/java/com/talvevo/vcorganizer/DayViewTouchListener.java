/*
 * Marks every touched DayWeekView as the adapter's last touched view and, on ACTION_DOWN only,
 * stores the first pointer's coordinates in it; returning false lets the view's own handling
 * proceed.
 */
package com.talvevo.vcorganizer;

import android.view.MotionEvent;
import android.view.View;

class DayViewTouchListener implements View.OnTouchListener {
	final WeekAndDayAdapter adapter;

	DayViewTouchListener(WeekAndDayAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		try {
			DayWeekView touchView = (DayWeekView) v;
			adapter.setLastTouchView(touchView);
			if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_DOWN)
				return false;

			touchView.lastTouchX = event.getX(0);
			touchView.lastTouchY = event.getY(0);
		} catch (Exception e) {
		}

		return false;
	}

	
}
