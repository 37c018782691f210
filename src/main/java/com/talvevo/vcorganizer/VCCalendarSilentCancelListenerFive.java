/*
 * Cancelling its dialog runs no code, so the calendar's clipboard and selection remain unchanged.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarSilentCancelListenerFive implements DialogInterface.OnCancelListener {
    final VCCalendar calendar;

    VCCalendarSilentCancelListenerFive(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onCancel(DialogInterface dialog) {
    }
}
