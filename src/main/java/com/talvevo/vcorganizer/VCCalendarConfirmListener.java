/*
 * Whichever button is pressed, sets deleteSingleOccurrence to true, calls askDeleteNow and then
 * dismisses. The flag is already set during that call.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarConfirmListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    VCCalendarConfirmListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.calendar.deleteSingleOccurrence = true;
        this.calendar.askDeleteNow();
        dialog.dismiss();
    }
}
