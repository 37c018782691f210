/*
 * Click handler that tells the VCCalendar given at construction to switch to mode 1.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarWeekTabClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CalendarWeekTabClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(1);
    }
}
