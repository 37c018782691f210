/*
 * Handles a press on a dialog shown for a VCCalendar: whichever button was pressed, the calendar's
 * clipboard is reset.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarRecurringCancelListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    VCCalendarRecurringCancelListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.calendar.resetClipboard();
    }
}
