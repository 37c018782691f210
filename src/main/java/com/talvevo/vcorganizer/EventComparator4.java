package com.talvevo.vcorganizer;

import java.util.Comparator;

/**
 * Order: group key, first 8 characters of the start, item type, all-day value, full start string,
 * then recurrence rule ignoring case.
 */
public class EventComparator4 implements Comparator {

    public int compareEvents (EventWrapper e1, EventWrapper e2)
    {
        try {
            EventItem t1 = e1.getTaskItem();
            EventItem t2 = e2.getTaskItem();
            int result = e1.getGroupKey().compareTo(e2.getGroupKey());
            if (result != 0) return result;
            // Reads the EventItem's own start string, so a null or short value throws and falls
            // into the catch.
            result = t1.getStartDateTime().substring(0,8).compareTo(t2.getStartDateTime().substring(0,8));
            if (result != 0) return result;
            if (t1.getItemType() != t2.getItemType()) {
                if (t1.getItemType() < t2.getItemType()) return -1;
                return 1;
            }
            if (t1.getAllDayValue() != t2.getAllDayValue()) {
                if (t1.getAllDayValue() < t2.getAllDayValue()) return -1;
                return 1;
            }
            if (t1.getStartDateTime().compareTo(t2.getStartDateTime()) != 0)
                return t1.getStartDateTime().compareTo(t2.getStartDateTime());
            return t1.getRecurrenceRule().compareToIgnoreCase(t2.getRecurrenceRule());
        } catch (Exception ex) {
            try {
                    Logger.log("e1.Title()" + e1.getTaskItem().getRecurrenceRule());
                    Logger.log("e2.Title()" + e2.getTaskItem().getRecurrenceRule());
            } catch (Exception ex1) { }

            Logger.log("CalendarItemComparator Error:" + ex.getMessage());
            // On any failure e1 ranks first, whichever way round the pair is passed.
            return -1;
        }
    }
    @Override
    public int compare(Object obj1, Object obj2) {
        return(compareEvents((EventWrapper)obj1,(EventWrapper)obj2));

    }
}
