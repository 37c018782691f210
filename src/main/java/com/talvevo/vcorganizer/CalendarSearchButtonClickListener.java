/*
 * Click handler that tells the VCCalendar given at construction to switch to mode 4.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarSearchButtonClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    CalendarSearchButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(4);
    }
}
