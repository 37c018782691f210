package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar view 0 through selectCalendarView.
 */
class TabZeroClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    TabZeroClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(0);
    }
}
