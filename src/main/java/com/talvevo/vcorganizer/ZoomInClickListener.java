package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Calls requestRefresh(true), the same call a one-finger month-view zoom makes when it ends.
 */
class ZoomInClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    ZoomInClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.requestRefresh(true);
    }
}
