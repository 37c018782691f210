/*
 * Receives messages for the calendar dialog and acts on the action number in each message's data
 * bundle.
 */
package com.talvevo.vcorganizer;

import android.os.Handler;
import android.os.Message;

/**
 * Action 1, posted once the dialog is laid out, shows the selected date.
 */
class CalendarMessageHandler extends Handler {
    final CalendarDialog dialog;

    CalendarMessageHandler(CalendarDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void handleMessage(Message message) {
        try {
            // A message without an action reads as 0 and is ignored, like any value other than 1.
            if (message.getData().getInt("action") == 1) {
                dialog.setCalendarDate(dialog.selectedDate);
            }
        } catch (Exception e) {
            Logger.log("CalendarMessageHandler Error:" + e.getMessage());
        }
    }
}
