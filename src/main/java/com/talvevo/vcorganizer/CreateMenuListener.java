package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Create menu of a day: actions and the dialog rows share indexes. 1 creates an event and 3 a task
 * on that day; 21 pastes the clipboard item there and 24 pastes it and opens it for editing.
 */
class CreateMenuListener implements DialogInterface.OnClickListener {
    final VCCalendar calendar;
    final int[] actions;
    final String date;

    CreateMenuListener(VCCalendar calendar, int[] actions, String date) {
        this.calendar = calendar;
        this.actions = actions;
        this.date = date;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            switch (actions[which]) {
                case 1:
                    calendar.currentDate = AppUtils.parseDate(date);
                    calendar.createEvent();
                    break;
                case 3:
                    calendar.currentDate = AppUtils.parseDate(date);
                    calendar.createTask();
                    break;
                case 21:
                    calendar.copyRow(calendar.copyRowId, calendar.copyType, date, calendar.selectCopy, false);
                    break;
                case 24:
                    calendar.copyRow(calendar.copyRowId, calendar.copyType, date, calendar.selectCopy, true);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.log("CreateMenu Error:" + e.getMessage());
        }
        dialog.dismiss();
    }
}
