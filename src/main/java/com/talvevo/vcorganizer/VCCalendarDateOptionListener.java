/*
 * Runs a quick-action popup item for one calendar date, choosing by actionId and ignoring
 * position. Each id is tested separately, so an id outside the handled set does nothing. The date
 * and list are bound at construction.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;
import java.util.Calendar;

class VCCalendarDateOptionListener implements PopupItemActionListener {
    final Calendar date;
    final ArrayList list;
    final VCCalendar calendar;

    VCCalendarDateOptionListener(VCCalendar calendar, Calendar date, ArrayList list) {
        super();
        this.calendar = calendar;
        this.date = date;
        this.list = list;
    }

    @Override
    public void onItemAction(RecordingQuickAction menu, int position, int actionId) {
        if(actionId == 1) {
            if(this.calendar.calendarMode == 0) {
                this.calendar.createEvent();
            }
            else {
                this.calendar.openCreateEventAt(this.date);
            }
        }

        // Only action 3 writes currentDate; action 1 instead passes the date to openCreateEventAt,
        // or uses none in calendarMode 0.
        if(actionId == 3) {
            this.calendar.currentDate = this.date;
            this.calendar.createTask();
        }

        // Ids 21 and 24 differ only in the last argument, false and then true, for both copyRow
        // and pasteItem.
        if(actionId == 21) {
            if(this.calendar.calendarMode == 0) {
                this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType,
                        null, this.calendar.selectCopy, false);
            }
            else {
                this.calendar.pasteItem(false, this.date);
            }
        }

        if(actionId == 24) {
            if(this.calendar.calendarMode == 0) {
                this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType,
                        null, this.calendar.selectCopy, true);
            }
            else {
                this.calendar.pasteItem(true, this.date);
            }
        }

        // Ids 19, 22 and 20 become copyPasteEventsWithHits codes 1, 2 and 3, the same mapping the
        // item menu listener uses.
        if(actionId == 19) {
            this.calendar.copyPasteEventsWithHits(1, this.list);
        }

        if(actionId == 22) {
            this.calendar.copyPasteEventsWithHits(2, this.list);
        }

        if(actionId == 20) {
            this.calendar.copyPasteEventsWithHits(3, this.list);
        }
    }
}
