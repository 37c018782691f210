/*
 * Orders EventWrapper items by delegating every comparison to CalendarEventHelper.compareEvents,
 * for use in sorting.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

class EventDateComparator implements Comparator<EventWrapper> {
   public int compareItems(EventWrapper first, EventWrapper second) {
      return CalendarEventHelper.compareEvents(first, second);
   }

   @Override
   public int compare(EventWrapper first, EventWrapper second) {
      return this.compareItems(first, second);
   }
}
