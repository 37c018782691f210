/*
 * Handles a two-button calendar dialog. The negative button clears the calendar clipboard through
 * resetClipboard. The positive button deletes the item held in selectedRowId and selectedType,
 * read at the moment of the click, so they must be set before then.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarButtonListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    VCCalendarButtonListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which) {
        // BUTTON_POSITIVE applies the last selected row and type. BUTTON_NEUTRAL does nothing.
        switch(which) {
            case DialogInterface.BUTTON_NEGATIVE: {
                this.calendar.resetClipboard();
                break;
            }
            case DialogInterface.BUTTON_POSITIVE: {
                this.calendar.deleteEvent(this.calendar.selectedRowId,
                        this.calendar.selectedType);
                break;
            }
        }
    }
}
