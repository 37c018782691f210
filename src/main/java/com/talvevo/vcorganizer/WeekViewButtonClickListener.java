package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar mode 1 (the week view), the same action as CalendarWeekTabClickListener.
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
