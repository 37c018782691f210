/*
 * Dialog button handler whose onClick is empty, so a press triggers nothing beyond the dialog's
 * own handling.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarsListEmptyDialogListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;
    CalendarsListEmptyDialogListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

    }
}
