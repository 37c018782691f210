/*
 * Handles a tap on an event list row. It reads the EventItem stored as the tag of the row's second
 * child layout and opens it by type: type 1 as a task, type 2 as a contact and any other type in
 * the event editor.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

class EventItemClickListener implements AdapterView.OnItemClickListener {

    final VCCalendar calendar;

    EventItemClickListener(VCCalendar calendar){
        this.calendar = calendar;
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
        try {
            Logger.log("fill_event setOnItemClickListener position:" + position);

            // the event is kept as tag of the second child layout
            EventItem zItem = (EventItem) ((LinearLayout) ((LinearLayout) v).getChildAt(1)).getTag();

            if (zItem.getItemType() == 1) {
                calendar.openTask(zItem.rowId);
            } else if (zItem.getItemType() == 2) {
                calendar.openContact(zItem.rowId);
            } else {
                // The editor gets the item's Android event id, row id, original date, subject,
                // body, and start and end times.
                calendar.openEditEventPage(zItem.androidEventId, zItem.rowId, zItem.getOriginalDate(), zItem.getSubject(), zItem.getBody(), zItem.startTime, zItem.endTime);
            }

        } catch (Exception e) {
            Logger.log("setOnItemClickListener Error:" + e.getMessage());
        }
    }
}
