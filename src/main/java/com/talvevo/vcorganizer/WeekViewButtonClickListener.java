package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar view 2, the same action as CalendarWeekTabClickListener.
 */
class WeekViewButtonClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    WeekViewButtonClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(1);
    }
}
