package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar view 3 through selectCalendarView.
 */
class TabThreeClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    TabThreeClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(3);
    }
}
