/*
 * Creates an event from a button click. In day or week view with a selected cell, it opens the
 * create page for the current date and hour; otherwise it falls back to the calendar's
 * createEvent.
 */
package com.talvevo.vcorganizer;

import android.view.View;

import java.util.Calendar;

class CreateEventButtonClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    CreateEventButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        try {
            // Every check must hold: mode 1 or 2, an adapter whose last touched grid has a
            // selection, and a gallery that is not scrolling. The null checks are ordered so that
            // no call is made on a null.
            boolean dayWeekView = ((calendar.calendarMode == 1 || calendar.calendarMode == 2) && calendar.weekAdapter != null && calendar.weekAdapter.getLastTouchView() != null && calendar.weekAdapter.getLastTouchView().hasSelection() && !calendar.weekGallery.scrolling);
            if (dayWeekView) {//if we are in day or week view, use current daytime to create event
                String sDate = AppUtils.formatDateKey(calendar.currentDate);
                int hour = calendar.currentDate.get(Calendar.HOUR_OF_DAY);
                String startTime = Integer.toString(hour);
                String endTime = Integer.toString(hour + 1);
                // Each time is a zero-padded hour followed by 00 for the minutes. Hour 9 gives
                // start 0900 and end 1000, and hour 14 gives 1400 and 1500.
                if (startTime.length() == 1) {
                    startTime = "0" + startTime;
                }
                if (endTime.length() == 1) {
                    endTime = "0" + endTime;
                }
                startTime = startTime + "00";
                endTime = endTime + "00";
                calendar.openCreateEventPage(sDate, startTime, endTime);
            } else {
                calendar.createEvent();
            }

        } catch (Exception e) {
            Logger.log("Create Calendar button Error:" + e.getMessage());
        }
    }
}
