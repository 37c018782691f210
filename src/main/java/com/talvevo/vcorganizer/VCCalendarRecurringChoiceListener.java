/*
 * Handles the choice in the delete dialog for a recurring event: index 0 sets
 * deleteSingleOccurrence, any other index clears it, and then askDeleteNow runs on the calendar
 * before the dialog is dismissed.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarRecurringChoiceListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    VCCalendarRecurringChoiceListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which) {
        // Any exception is swallowed; if askDeleteNow throws, dismiss is skipped and the dialog
        // stays open.
        try {
            // Only the first option (index 0) sets recurringOccurrenceMode; any other choice
            // clears it before askDeleteNow runs.
            if(which == 0) {
                this.calendar.deleteSingleOccurrence = true;
            }
            else {
                this.calendar.deleteSingleOccurrence = false;
            }

            this.calendar.askDeleteNow();
            dialog.dismiss();
        }
        catch(Exception e) {
        }
    }
}
