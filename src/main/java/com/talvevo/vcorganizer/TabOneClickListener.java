package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects calendar view 1, the same action as DayViewButtonClickListener.
 */
class TabOneClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    TabOneClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.switchToMode(2);
    }
}
