package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Calls finish first and then applySlideTransition on the same activity.
 */
class CalendarCloseClickListener implements View.OnClickListener {

    final VCCalendar calendar;
    CalendarCloseClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.finish();
        calendar.applySlideTransition();
    }
}
