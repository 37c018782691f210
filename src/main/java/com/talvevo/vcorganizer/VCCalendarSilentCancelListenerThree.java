/*
 * Its onCancel is empty, so cancelling the dialog leaves every calendar field as it was.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarSilentCancelListenerThree implements DialogInterface.OnCancelListener {
    final VCCalendar calendar;

    VCCalendarSilentCancelListenerThree(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onCancel(DialogInterface dialog) {
    }
}
