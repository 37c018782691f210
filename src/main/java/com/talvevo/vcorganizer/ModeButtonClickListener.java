/*
 * A click switches from any other mode to mode 0. When the calendar is already in mode 0, the same
 * button jumps to today instead.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ModeButtonClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    ModeButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        if (calendar.calendarMode != 0) {
            calendar.switchToMode(0);
        } else {
            calendar.gotoToday();
        }
    }

}
