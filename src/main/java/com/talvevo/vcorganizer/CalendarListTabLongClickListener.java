/*
 * Long-press handler that asks the VCCalendar given at construction to show its navigation bars.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CalendarListTabLongClickListener implements View.OnLongClickListener {
    final VCCalendar calendar;
    CalendarListTabLongClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public boolean onLongClick(View v) {
        calendar.showNavigationBars(true);
        // Returning true consumes the long press, so Android does not also fire a normal click.
        return true;
    }
}
