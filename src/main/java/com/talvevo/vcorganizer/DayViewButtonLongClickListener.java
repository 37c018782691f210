/*
 * A long press shows the navigation bars and returns true, which consumes the press so no click
 * follows it.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class DayViewButtonLongClickListener implements View.OnLongClickListener {

    final VCCalendar calendar;
    DayViewButtonLongClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public boolean onLongClick(View v) {
        calendar.showNavigationBars(true);
        return true;
    }
}
