/*
 * Tapping the month tab hands mode 0 to the calendar, which does the switching.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar view 0 through switchToMode.
 */
class CalendarMonthTabClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CalendarMonthTabClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(0);
    }
}
