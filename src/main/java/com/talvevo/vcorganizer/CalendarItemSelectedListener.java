/*
 * Follows the gallery's selected page. It finds the day view tagged cd inside the page, marks it
 * as the last touched view, stores a copy of its date as the dialog's selected date and shows that
 * date in the title.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.Calendar;

class CalendarItemSelectedListener implements AdapterView.OnItemSelectedListener {
	final CalendarDialog dialog;
	
	CalendarItemSelectedListener(CalendarDialog dialog){
		this.dialog = dialog;
	}
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		try {			
			DayWeekView myCalendarDayView = (DayWeekView) ((LinearLayout)view).findViewWithTag("cd");						
			Calendar calendar = myCalendarDayView.getDisplayDate();		
						
			dialog.galleryAdapter.setLastTouchView(myCalendarDayView);
			
            // Cloned so the dialog holds its own Calendar rather than the view's object.
            dialog.selectedDate = (Calendar) calendar.clone();
			dialog.titleView.setText(dialog.dateFormat.format(calendar.getTime()));
		} catch (Exception e) {
			Logger.log("vcCalendar onItemSelected Error:" + e
					.getMessage());
		}
	}
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}
}
