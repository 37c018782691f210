/*
 * A click switches to mode 3. When the calendar is already in mode 3, the same button jumps to
 * today instead.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class MonthButtonClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    MonthButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        if (calendar.calendarMode != 3) {
            calendar.switchToMode(3);
        } else {
            calendar.gotoToday();
        }
    }
}
