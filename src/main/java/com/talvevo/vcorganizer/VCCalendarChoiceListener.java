/*
 * Passes the index of the chosen dialog item to the calendar's switchToMode, then dismisses the
 * dialog. If switchToMode throws, the error is logged together with that index, and the dialog
 * stays open because dismiss is never reached.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class VCCalendarChoiceListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;

    VCCalendarChoiceListener(VCCalendar calendar) {
        super();
        this.calendar = calendar;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // Every choice, 1 and 2 as the others, goes to switchToMode with its index.
            switch(which) {
                case 1:
                case 2: {
                    this.calendar.switchToMode(which);
                    break;
                }
                default: {
                    this.calendar.switchToMode(which);
                    break;
                }
            }

            dialog.dismiss();
        }
        catch(Exception e) {
            Logger.log("VCCalendarChoiceListener Failed to switch calendar mode for choice " + which + ": " + e.getMessage());
        }
    }
}
