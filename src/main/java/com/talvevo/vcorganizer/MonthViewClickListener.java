/*
 * Each click asks the calendar to create a task, and nothing else is done here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MonthViewClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    MonthViewClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.createTask();
    }
}
