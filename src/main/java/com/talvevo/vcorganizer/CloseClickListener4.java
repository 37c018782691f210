package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Calls finish first and then applyApiLevelSettings on the same activity.
 */
class CloseClickListener4 implements View.OnClickListener {

    final VCCalendar calendar;
    CloseClickListener4(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.finish();
        calendar.applyApiLevelSettings();
    }
}
