package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;

class VCCalendarDateOptionListener implements TaskChangeCallback {
    final Calendar date;
    final ArrayList list;
    final VCCalendar calendar;

    VCCalendarDateOptionListener(VCCalendar calendar, Calendar date, ArrayList list) {
        super();
        this.calendar = calendar;
        this.date = date;
        this.list = list;
    }

    /**
     * Popup counterpart of VCCalendarDateChoiceListener, keyed by action id, so menu order does
     * not matter. There is no catch, so exceptions reach the caller.
     */
    @Override
    public void onItemAction(PopupMenu menu, int position, int actionId) {
        if(actionId == 1) {
            if(this.calendar.calendarMode == 0) {
                this.calendar.openNewEventPage();
            }
            else {
                VCCalendar.showDateAction(this.calendar, this.date);
            }
        }

        if(actionId == 3) {
            // The same Calendar object is assigned, not a copy, so a later change to either one
            // affects both. Id 1 leaves currentDate untouched.
            this.calendar.currentDate = this.date;
            this.calendar.openNewTaskPage();
        }

        // Ids 21 and 24 differ only in the last flag. In calendarMode 0 copyRow gets a null date.
        if(actionId == 21) {
            if(this.calendar.calendarMode == 0) {
                this.calendar.copyRow(this.calendar.copiedRowId, this.calendar.copiedItemType,
                        null, this.calendar.copySelectOnly, false);
            }
            else {
                VCCalendar.handleDateCopy(this.calendar, false, this.date);
            }
        }

        if(actionId == 24) {
            if(this.calendar.calendarMode == 0) {
                this.calendar.copyRow(this.calendar.copiedRowId, this.calendar.copiedItemType,
                        null, this.calendar.copySelectOnly, true);
            }
            else {
                VCCalendar.handleDateCopy(this.calendar, true, this.date);
            }
        }

        // Ids 19, 22 and 20 map to hits actions 1, 2 and 3.
        if(actionId == 19) {
            VCCalendar.handleHitsAction(this.calendar, 1, this.list);
        }

        if(actionId == 22) {
            VCCalendar.handleHitsAction(this.calendar, 2, this.list);
        }

        if(actionId == 20) {
            VCCalendar.handleHitsAction(this.calendar, 3, this.list);
        }
    }
}
