/*
 * Runs when the gallery selects a new day page. It updates currentDate from that page, reloads
 * week and day events when the month changes, and rewrites the title for the mode.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class DaySelectListener implements AdapterView.OnItemSelectedListener {

    final VCCalendar calendar;
    DaySelectListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        try {
            LinearLayout day = (LinearLayout) view;
            DayWeekView gridView = (DayWeekView) day.findViewWithTag("cd");
            Calendar myDate = gridView.getDisplayDate();
            calendar.weekAdapter.setLastTouchView(gridView);
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd hh:mm");
            // sameMonth is true when the months differ. It compares the old currentDate with the
            // page's date, before currentDate is changed below.
            boolean sameMonth = !(AppUtils.isSameMonth(calendar.currentDate, myDate));
            try {
                // Mode 0 fits currentDate into the page's grid and restarts the adapter from it;
                // other modes copy the page's date. A failure here is logged, and the title still
                // updates.
                if (calendar.calendarMode == 0) {
                    calendar.currentDate = gridView.findDateInGrid(calendar.currentDate);
                    calendar.weekAdapter.setStartDate(calendar.currentDate);
                } else {
                    calendar.currentDate = (Calendar) myDate.clone();
                }
            } catch (Exception e) {
                Logger.log("vcCalendar setOnItemSelectedListener  selectDate Error:" + e.getMessage());
            }
            // Events are reloaded only when the month changed, for example on a move from March 31
            // to April 1 but not from March 3 to March 4.
            if (sameMonth) {
                calendar.fillWeekDayEventsToGallery();
            }
            // Outside month view (day or week), and the title follows the grid
            // start. Otherwise the header shows the formatted currentDate.
            if (calendar.calendarMode != 0) {
                calendar.printTitleWeek(gridView.getGridStart());
            } else {

                calendar.setTitleText(calendar.dateFormat.format(calendar.currentDate.getTime()));
            }
        } catch (Exception e) {
            Logger.log("vcCalendar onItemSelected Error:" + e.getMessage());
        }
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
