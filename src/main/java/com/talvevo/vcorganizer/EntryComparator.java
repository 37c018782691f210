/*
 * Orders EventWrapper entries through the raw Comparator interface by casting both arguments and
 * handing them to CalendarEventHelper.compareEvents.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class EntryComparator implements Comparator {
    public int compareEntries(EventWrapper entry0, EventWrapper entry1) {
        return CalendarEventHelper.compareEvents(entry0, entry1);
    }

    @Override
    public int compare(Object obj0, Object obj1) {
        return compareEntries((EventWrapper) obj0, (EventWrapper) obj1);
    }
}
