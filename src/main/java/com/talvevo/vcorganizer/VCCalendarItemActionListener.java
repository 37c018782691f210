/*
 * Acts on an entry chosen in a dialog. The choice index is mapped through list to a position in
 * the calendar's calBuffer, and the fixed mode decides the action. Mode 0 opens the entry by its
 * item type. Modes 1 to 3 store it as the copy source, and mode 3 then asks to delete it. Any
 * exception, including an index outside list or calBuffer, is swallowed and leaves the dialog
 * open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;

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
            // list holds calBuffer positions in the dialog's item order; for example, list [4, 9]
            // with which 1 picks calBuffer entry 9.
            int index = ((Integer) this.list.get(which)).intValue();
            EventWrapper hit = this.calendar.calBuffer.get(index);
            if(this.mode == 0) {
                // Type 0 opens the event editor, 1 the task detail and 2 the contact; any other
                // type opens nothing but still dismisses.
                if(hit.getItem().getItemType() == 0) {
                    // The editor receives the entry's Android id, row id, original date, title,
                    // body and both times.
                    this.calendar.openEditEventPage(hit.getAndroidId(),
                            hit.getItem().rowId,
                            hit.getItem().getOriginalDate(),
                            hit.getTitle(),
                            hit.getBody(),
                            hit.getStartTime(),
                            hit.getEndTime());
                }
                else if(hit.getItem().getItemType() == 1) {
                    this.calendar.openTask(hit.getItem().rowId);
                }
                else if(hit.getItem().getItemType() == 2) {
                    this.calendar.openContact(hit.getItem().rowId);
                }
            }

            if(this.mode == 1 || this.mode == 2 || this.mode == 3) {
                // Mode 1 copies, 2 cuts and 3 cuts and then asks to delete; only a copy passes
                // true as the eighth argument.
                this.calendar.saveCopyInfo(hit.getItem().rowId,
                        hit.getItem().getItemType(),
                        hit.getAndroidId(),
                        hit.getItem().flagged,
                        hit.getStartTime(),
                        hit.getEndTime(),
                        hit.getItem().getOriginalDate(),
                        this.mode == 1,
                        hit.getTitle());
            }

            // Runs after saveCopyInfo, so the copy details are already stored when the delete
            // prompt starts.
            if(this.mode == 3) {
                this.calendar.askDelete();
            }

            // Skipped whenever anything above throws, so the dialog then stays up.
            dialog.dismiss();
        } catch(Exception e) {
        }
    }
}
