/*
 * Each click asks the calendar to create a task, and no date is passed from here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TodayButtonClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    TodayButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.createTask();
    }
}
