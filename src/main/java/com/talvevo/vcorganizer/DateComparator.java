package com.talvevo.vcorganizer;

import java.util.Comparator;

public class DateComparator implements Comparator {

    final SyncSession sorter;

    public DateComparator(SyncSession parent) {
        sorter = parent;
    }

    public int compareByDate(TaskRecord t1, TaskRecord t2) {
        try {

            // Equal importance falls back to comparing notes. Lower importance returns -1;
            // a null notes value sorts before any non-null notes.
            if (t1.importance == t2.importance) {
                if (t1.notes == null || t2.notes == null) {
                    return (t1.notes == null ? (t2.notes == null ? 0 : -1) : 1);
                }
                return (t1.notes.compareTo(t2.notes));
            }
            if (t1.importance > t2.importance) {
                return 1;
            }
        } // try
        catch (Exception e) {
            // do nothing
        }
        return -1;
    }

    @Override
    public int compare(Object t1, Object t2) {
        return compareByDate((TaskRecord) t1, (TaskRecord) t2);
    }
}
