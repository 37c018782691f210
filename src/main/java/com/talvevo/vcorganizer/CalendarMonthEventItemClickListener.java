/*
 * Item click handler for the calendar's event list. It reads the EventWrapper tag of the tapped
 * row and opens the matching task, contact or event editor through the calendar. Outside mode 0
 * the event list is then hidden. Any failure, such as a missing or wrong tag, is logged rather
 * than thrown.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class CalendarMonthEventItemClickListener implements AdapterView.OnItemClickListener {
   final VCCalendar calendar;

   CalendarMonthEventItemClickListener(VCCalendar calendar) {
      this.calendar = calendar;
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
         // The row's tag must be an EventWrapper. Type 1 opens a task, type 2 a contact, and any
         // other type the event editor.
         EventWrapper wrapper = (EventWrapper)view.getTag();
         EventItem item = wrapper.getItem();
         if(item.getItemType() == 1) {
            this.calendar.openTask(item.getEntryId());
         } else if(item.getItemType() == 2) {
            this.calendar.openContact(item.getEntryId());
         } else {
            this.calendar.openEditEventPage(item.cachedTime, item.getEntryId(), wrapper.getOriginalDate(), wrapper.getItem().getStartDateTime(), wrapper.getItem().getEndDateTime(), item.startTime, item.endTime);
         }

         // This step only runs when opening succeeded, because an exception jumps straight to the
         // catch.
         if(this.calendar.calendarMode != 0) {
            this.calendar.showEventList(false);
         }
      } catch (Exception e) {
         Logger.log("setOnItemClickListener Error:" + e.getMessage());
      }

   }
}
