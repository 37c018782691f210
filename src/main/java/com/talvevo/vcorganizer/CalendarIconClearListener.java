/*
 * Removes an icon by setting it to the empty string after closing the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class CalendarIconClearListener implements DialogInterface.OnClickListener {

    final VCCalendar calendar;
    final EventItem event;
    CalendarIconClearListener(VCCalendar calendar, EventItem event){
        this.calendar = calendar;
        this.event = event;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        dialog.dismiss();

        // Without an event the empty icon goes to setIcon; with one, it goes to setIconForItem for
        // that event.
        if (event == null) {
            calendar.setIcon("");
        } else {
            calendar.setIconForItem(event, "");
        }

    }
}
