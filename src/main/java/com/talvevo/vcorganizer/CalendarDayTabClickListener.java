/*
 * Click handler that forwards each click to the VCCalendar given at construction.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarDayTabClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CalendarDayTabClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        // Mode number 2 goes unchanged to switchToMode.
        calendar.switchToMode(2);
    }
}
