/*
 * A click schedules a search with true as its argument, and any exception this throws is silently
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    ExpandClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        try {
            calendar.scheduleSearch(true);
        } catch (Exception e) {}
    }
}
