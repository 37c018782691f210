package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the list of calendars the event can be stored in.
 */
class CalendarListClickListener implements View.OnClickListener {
    final VCEventpad eventpad;

    CalendarListClickListener(VCEventpad eventpad) {
        this.eventpad = eventpad;
    }

    @Override
    public void onClick(View v) {
        if (eventpad.isEditable)
            eventpad.showCalendarMenu();
    }
}
