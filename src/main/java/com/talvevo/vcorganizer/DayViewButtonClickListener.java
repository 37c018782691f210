package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar mode 2 (the day view), the same action as CalendarDayTabClickListener.
 */
class DayViewButtonClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    DayViewButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(2);
    }
}
