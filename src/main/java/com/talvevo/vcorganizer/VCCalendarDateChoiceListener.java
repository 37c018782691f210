/*
 * Dispatches a choice from a date's action dialog, using the date and list bound at construction.
 * Index 0 always starts a new event. For the other indices, the calendar's selectActionMenuMode
 * decides whether the choice runs copyPasteEventsWithHits or copies or pastes for the date. The
 * dialog is dismissed whether the action succeeds or throws.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Calendar;

class VCCalendarDateChoiceListener implements DialogInterface.OnClickListener {
    final Calendar date;
    final ArrayList list;
    final VCCalendar calendar;

    VCCalendarDateChoiceListener(VCCalendar calendar, Calendar date, ArrayList list) {
        super();
        this.calendar = calendar;
        this.date = date;
        this.list = list;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            if(which == 0) {
                // In calendarMode 0 this uses createEvent, which takes no date; any other mode
                // passes the bound date to openCreateEventAt.
                if(this.calendar.calendarMode == 0) {
                    this.calendar.createEvent();
                }
                else {
                    this.calendar.openCreateEventAt(this.date);
                }
            }
            else if(this.calendar.selectActionMenuMode == 4) {
                if(which == 1) {
                    this.calendar.copyPasteEventsWithHits(1, this.list);
                }

                if(which == 2) {
                    this.calendar.copyPasteEventsWithHits(3, this.list);
                }
            }
            else if(this.calendar.selectActionMenuMode == 5) {
                if(which == 1) {
                    this.calendar.copyPasteEventsWithHits(3, this.list);
                }
            }
            else if(this.calendar.selectActionMenuMode == 3) {
                if(which == 1) {
                    this.calendar.copyPasteEventsWithHits(1, this.list);
                }

                if(which == 2) {
                    this.calendar.copyPasteEventsWithHits(2, this.list);
                }

                if(which == 3) {
                    this.calendar.copyPasteEventsWithHits(3, this.list);
                }
            }
            else {
                if(which == 1) {
                    // calendarMode 0 copies the stored clipboard row through copyRow with no date
                    // text; other modes paste at the bound date.
                    if(this.calendar.calendarMode == 0) {
                        this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType,
                                null, this.calendar.selectCopy, false);
                    }
                    else {
                        this.calendar.pasteItem(false, this.date);
                    }
                }

                if(which == 2) {
                    if(this.calendar.calendarMode == 0) {
                        this.calendar.copyRow(this.calendar.copyRowId, this.calendar.copyType,
                                null, this.calendar.selectCopy, true);
                    }
                    else {
                        this.calendar.pasteItem(true, this.date);
                    }
                }

                if(which == 3) {
                    this.calendar.copyPasteEventsWithHits(1, this.list);
                }

                if(which == 4) {
                    this.calendar.copyPasteEventsWithHits(2, this.list);
                }

                if(which == 5) {
                    this.calendar.copyPasteEventsWithHits(3, this.list);
                }
            }

            dialog.dismiss();
        } catch(Exception e) {
            Logger.log("VCCalendarDateChoiceListener Date choice action failed: " + e.getMessage());
            // Also dismissed here, so a failed action does not leave the dialog open.
            dialog.dismiss();
        }
    }
}
