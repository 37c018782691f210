/*
 * Turns a tap on a gallery day page into a chosen date and time. Taps are ignored while the
 * gallery scrolls or zooms, or when it has no adapter. Otherwise the day view tagged cd resolves
 * its last touch coordinates to a Calendar and marks it selected, and the dialog stores a copy and
 * receives it through returnResult.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.Calendar;

class CalendarSelectClickListener implements AdapterView.OnItemClickListener {
	final
	CalendarDialog dialog;

	CalendarSelectClickListener(CalendarDialog dialog) {
		this.dialog = dialog;

	}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {			
			if ((this.dialog.gallery.scrolling || this.dialog.gallery.isZooming())) {
				return;
			}
			if (this.dialog.galleryAdapter == null)
				return;
            
			LinearLayout linearLayout = (LinearLayout) view;
			DayWeekView myCalendarDayView = (DayWeekView) linearLayout.findViewWithTag("cd");		
			this.dialog.galleryAdapter.setLastTouchView(myCalendarDayView);
			Calendar calendar = myCalendarDayView.getDateTimeAt(myCalendarDayView.lastTouchX,myCalendarDayView.lastTouchY);			
			myCalendarDayView.setSelectedDate(calendar,true);
			this.dialog.selectedDate = (Calendar) calendar.clone();
			this.dialog.returnResult(calendar);			
		} catch (Exception e) {
			Log.v("TEST", " vcCalendar setOnItemClickListener Error:"
					+ e.getMessage());
		}
	}
}
