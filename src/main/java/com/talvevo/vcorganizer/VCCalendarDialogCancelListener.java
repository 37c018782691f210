/*
 * When its dialog is cancelled, for example with the back key, logs the cancel and clears the
 * calendar clipboard through resetClipboard.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarDialogCancelListener implements DialogInterface.OnCancelListener {
    final VCCalendar calendar;

    VCCalendarDialogCancelListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onCancel(DialogInterface dialog) {
        Logger.log("DialogInterface Cancelled");
        this.calendar.resetClipboard();
    }
}
