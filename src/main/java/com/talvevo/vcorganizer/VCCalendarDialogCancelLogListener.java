/*
 * Logs the cancellation of its dialog and then calls the calendar's resetClipboard, exactly as
 * VCCalendarDialogCancelListener does.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarDialogCancelLogListener implements DialogInterface.OnCancelListener {
    final VCCalendar calendar;

    VCCalendarDialogCancelLogListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onCancel(DialogInterface dialog) {
        Logger.log("DialogInterface Cancelled");
        this.calendar.resetClipboard();
    }
}
