package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;

/**
 * list maps dialog positions to calBuffer indexes. mode picks the action: 0 opens the item, 1 and
 * 2 save copy info with true or false, and 3 saves copy info and then asks to delete.
 */
class VCCalendarItemActionListener implements DialogInterface.OnClickListener {
    final ArrayList list;
    final int mode;
    final VCCalendar calendar;

    VCCalendarItemActionListener(VCCalendar calendar, ArrayList list, int mode) {
        super();
        this.calendar = calendar;
        this.list = list;
        this.mode = mode;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            // which is the dialog position, not the buffer index: with which 2 and list holding 7
            // at position 2, calBuffer.get(7) is used. The elements must be Integer.
            int index = ((Integer) this.list.get(which)).intValue();
            if(this.mode == 0) {
                // Subject 0 opens the event editor, 1 the task detail and 2 the task editor; any
                // other subject opens nothing but still dismisses.
                if(this.calendar.calBuffer.get(index).getSubject() == 0) {
                    this.calendar.openEditEventPage(this.calendar.calBuffer.get(index).getBusyStatus(),
                            this.calendar.calBuffer.get(index).getRowId(),
                            this.calendar.calBuffer.get(index).getTitle(),
                            this.calendar.calBuffer.get(index).getLocation(),
                            this.calendar.calBuffer.get(index).getNotes(),
                            this.calendar.calBuffer.get(index).isComplete(),
                            this.calendar.calBuffer.get(index).getImportance());
                }
                else if(this.calendar.calBuffer.get(index).getSubject() == 1) {
                    this.calendar.openTask(this.calendar.calBuffer.get(index).getRowId());
                }
                else if(this.calendar.calBuffer.get(index).getSubject() == 2) {
                    this.calendar.openContact(this.calendar.calBuffer.get(index).getRowId());
                }
            }

            if(this.mode == 1) {
                // Mode 1 is the only one passing true as the eighth argument; modes 2 and 3 pass
                // false.
                this.calendar.saveCopyInfo(this.calendar.calBuffer.get(index).getRowId(),
                        this.calendar.calBuffer.get(index).getSubject(),
                        this.calendar.calBuffer.get(index).getBusyStatus(),
                        this.calendar.calBuffer.get(index).getRecurrenceRule(),
                        this.calendar.calBuffer.get(index).isComplete(),
                        this.calendar.calBuffer.get(index).getImportance(),
                        this.calendar.calBuffer.get(index).getTitle(),
                        true,
                        this.calendar.calBuffer.get(index).getCategories());
            }

            if(this.mode == 2) {
                this.calendar.saveCopyInfo(this.calendar.calBuffer.get(index).getRowId(),
                        this.calendar.calBuffer.get(index).getSubject(),
                        this.calendar.calBuffer.get(index).getBusyStatus(),
                        this.calendar.calBuffer.get(index).getRecurrenceRule(),
                        this.calendar.calBuffer.get(index).isComplete(),
                        this.calendar.calBuffer.get(index).getImportance(),
                        this.calendar.calBuffer.get(index).getTitle(),
                        false,
                        this.calendar.calBuffer.get(index).getCategories());
            }

            if(this.mode == 3) {
                this.calendar.saveCopyInfo(this.calendar.calBuffer.get(index).getRowId(),
                        this.calendar.calBuffer.get(index).getSubject(),
                        this.calendar.calBuffer.get(index).getBusyStatus(),
                        this.calendar.calBuffer.get(index).getRecurrenceRule(),
                        this.calendar.calBuffer.get(index).isComplete(),
                        this.calendar.calBuffer.get(index).getImportance(),
                        this.calendar.calBuffer.get(index).getTitle(),
                        false,
                        this.calendar.calBuffer.get(index).getCategories());
                // The copy info is stored before askDelete is called.
                this.calendar.askDelete();
            }

            // Any exception above skips this, so the dialog stays open.
            dialog.dismiss();
        } catch(Exception e) {
        }
    }
}
