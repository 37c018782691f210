/*
 * Runs the action chosen in an event's menu dialog. The choice index is mapped through list to an
 * action id, so the dialog's item order need not match the ids. Ids 19, 22, 20 and 40 call
 * copyPasteEventsWithEventItemView with codes 1, 2, 3 and 40 for the bound event. Id 39 sets
 * multiSelect.first and reopens the context menu, and id 41 opens the event's entry. Any failure
 * is swallowed and leaves the dialog open.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;

class VCCalendarMenuActionListener implements DialogInterface.OnClickListener {
    final ArrayList list;
    final EventItem event;
    final VCCalendar calendar;

    VCCalendarMenuActionListener(VCCalendar calendar, ArrayList list, EventItem event) {
        super();
        this.calendar = calendar;
        this.list = list;
        this.event = event;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            int action = ((Integer) this.list.get(which)).intValue();
            if(action == 39) {
                this.calendar.multiSelect.first = true;
                this.calendar.showContextMenu();
            }

            if(action == 19) {
                this.calendar.copyPasteEventsWithEventItemView(1, this.event);
            }

            if(action == 22) {
                this.calendar.copyPasteEventsWithEventItemView(2, this.event);
            }

            if(action == 20) {
                this.calendar.copyPasteEventsWithEventItemView(3, this.event);
            }

            if(action == 40) {
                this.calendar.copyPasteEventsWithEventItemView(40, this.event);
            }

            if(action == 41) {
                // The event's item type is converted and turned into a type name, which
                // AppUtils.openItem takes together with the database, code 22 and the entry id.
                String typeName = AppUtils.itemTypeName(AppUtils.convertItemType(this.event.getItemType()));
                AppUtils.openItem(this.calendar, this.calendar.db, 22, typeName, this.event.getEntryId());
            }

            dialog.dismiss();
        } catch(Exception e) {
        }
    }
}
