package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarButtonListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    VCCalendarButtonListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which) {
        // -2 is BUTTON_NEGATIVE and -1 is BUTTON_POSITIVE, which applies the last selected row and
        // type. BUTTON_NEUTRAL (-3) does nothing.
        switch(which) {
            case -2: {
                this.calendar.resetClipboard();
                break;
            }
            case -1: {
                this.calendar.deleteEvent(this.calendar.selectedRowId,
                        this.calendar.selectedType);
                break;
            }
        }
    }
}
