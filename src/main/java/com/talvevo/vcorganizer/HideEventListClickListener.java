/*
 * Each click tells the calendar to hide its event list, and nothing else changes here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class HideEventListClickListener implements View.OnClickListener {
    final VCCalendar calendar;
    HideEventListClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

    @Override
    public void onClick(View v) {
        calendar.hideEventList();
    }
}
