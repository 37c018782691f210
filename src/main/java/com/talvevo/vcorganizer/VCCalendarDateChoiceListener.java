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

    /**
     * Position 0 always creates an item: in calendarMode 0 it opens the event page, otherwise
     * showDateAction. The other positions depend on selectActionMode, so they must match the order
     * the dialog was built in.
     */
    public void onClick(DialogInterface dialog, int which) {
        try {
            if(which == 0) {
                if(this.calendar.calendarMode == 0) {
                    this.calendar.openNewEventPage();
                }
                else {
                    VCCalendar.showDateAction(this.calendar, this.date);
                }
            }
            else if(this.calendar.selectActionMode == 4) {
                if(which == 1) {
                    VCCalendar.handleHitsAction(this.calendar, 1, this.list);
                }

                if(which == 2) {
                    VCCalendar.handleHitsAction(this.calendar, 3, this.list);
                }
            }
            else if(this.calendar.selectActionMode == 5) {
                if(which == 1) {
                    VCCalendar.handleHitsAction(this.calendar, 3, this.list);
                }
            }
            else if(this.calendar.selectActionMode == 3) {
                if(which == 1) {
                    VCCalendar.handleHitsAction(this.calendar, 1, this.list);
                }

                if(which == 2) {
                    VCCalendar.handleHitsAction(this.calendar, 2, this.list);
                }

                if(which == 3) {
                    VCCalendar.handleHitsAction(this.calendar, 3, this.list);
                }
            }
            else {
                // In calendarMode 0 copyRow gets a null date; otherwise handleDateCopy uses
                // this.date.
                if(which == 1) {
                    if(this.calendar.calendarMode == 0) {
                        this.calendar.copyRow(this.calendar.copiedRowId, this.calendar.copiedItemType,
                                null, this.calendar.copySelectOnly, false);
                    }
                    else {
                        VCCalendar.handleDateCopy(this.calendar, false, this.date);
                    }
                }

                if(which == 2) {
                    if(this.calendar.calendarMode == 0) {
                        this.calendar.copyRow(this.calendar.copiedRowId, this.calendar.copiedItemType,
                                null, this.calendar.copySelectOnly, true);
                    }
                    else {
                        VCCalendar.handleDateCopy(this.calendar, true, this.date);
                    }
                }

                // Positions 3 to 5 map to hits actions 1 to 3.
                if(which == 3) {
                    VCCalendar.handleHitsAction(this.calendar, 1, this.list);
                }

                if(which == 4) {
                    VCCalendar.handleHitsAction(this.calendar, 2, this.list);
                }

                if(which == 5) {
                    VCCalendar.handleHitsAction(this.calendar, 3, this.list);
                }
            }

            dialog.dismiss();
        } catch(Exception e) {
        }
    }
}
