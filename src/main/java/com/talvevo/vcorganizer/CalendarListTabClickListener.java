/*
 * Tapping the list tab hands mode 3 to the calendar, which does the switching.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar view 3 through switchToMode.
 */
class CalendarListTabClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CalendarListTabClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(3);
    }
}
