/*
 * Each click asks the calendar to create an event, and no date or time is chosen here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class CreateClickListener implements View.OnClickListener {
    final VCCalendar calendar;

    CreateClickListener(VCCalendar vcCalendar) {
        calendar = vcCalendar;
    }

        @Override
        public void onClick(View v) {
            calendar.createEvent();
        }
}
