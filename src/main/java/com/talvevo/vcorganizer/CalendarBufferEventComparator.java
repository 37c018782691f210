/*
 * Orders EventWrappers for a calendar list. It compares the group key first, then the date part of
 * each item's start, then item type, the all-day value, the full start string and finally the
 * recurrence rule, ignoring case. Null keys and null items sort first. Any exception inside the
 * comparison is logged and answered with -1.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class CalendarBufferEventComparator implements Comparator {

    public int compareEvents (EventWrapper e1, EventWrapper e2)
    {
        try {
            EventItem t1 = e1.getTaskItem();
            EventItem t2 = e2.getTaskItem();
            int result = cmp(e1.getGroupKey(), e2.getGroupKey());
            if (result != 0) return result;
            // A missing item sorts before a present one, and two missing items tie.
            if (t1 == null || t2 == null) return t1 == null ? (t2 == null ? 0 : -1) : 1;
            // Reads the EventItem's own start string; a null value counts as empty and a short
            // value is compared whole.
            result = head(t1.getStartDateTime()).compareTo(head(t2.getStartDateTime()));
            if (result != 0) return result;
            if (t1.getItemType() != t2.getItemType()) {
                if (t1.getItemType() < t2.getItemType()) return -1;
                return 1;
            }
            if (t1.getAllDayValue() != t2.getAllDayValue()) {
                if (t1.getAllDayValue() < t2.getAllDayValue()) return -1;
                return 1;
            }
            // The date parts are equal here, so the full start string decides, for example one
            // carrying a time.
            if (AppUtils.nullToEmpty(t1.getStartDateTime()).compareTo(AppUtils.nullToEmpty(t2.getStartDateTime())) != 0)
                return AppUtils.nullToEmpty(t1.getStartDateTime()).compareTo(AppUtils.nullToEmpty(t2.getStartDateTime()));
            return AppUtils.nullToEmpty(t1.getRecurrenceRule()).compareToIgnoreCase(AppUtils.nullToEmpty(t2.getRecurrenceRule()));
        } catch (Exception ex) {
            try {
                    Logger.log("e1.Title()" + e1.getTaskItem().getRecurrenceRule());
                    Logger.log("e2.Title()" + e2.getTaskItem().getRecurrenceRule());
            } catch (Exception ex1) { }

            Logger.log("CalendarItemComparator Error:" + ex.getMessage());
            // A failed comparison always reports e1 as the smaller of the two.
            return -1;
        }
    }
    private static String head(String s) {
        return SearchAscendingEventComparator.datePart(AppUtils.nullToEmpty(s));
    }

    /**
     * Compares with nulls allowed: null comes before non-null and two nulls are equal, so
     * cmp(null, "A") is -1.
     */
    private static <T extends Comparable<? super T>> int cmp(T a, T b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        return a.compareTo(b);
    }

    @Override
    public int compare(Object obj1, Object obj2) {
        // Both arguments are cast outside compareEvents, so a non-EventWrapper throws
        // ClassCastException here without being logged.
        return(compareEvents((EventWrapper)obj1,(EventWrapper)obj2));

    }
}
