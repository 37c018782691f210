/*
 * Each click opens the calendar's goto dialog, with no date passed from here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowDatePickerClickListener implements View.OnClickListener  {

    final VCCalendar calendar;
    ShowDatePickerClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.showGotoDialog();
    }
}
