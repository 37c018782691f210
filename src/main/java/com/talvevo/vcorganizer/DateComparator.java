package com.talvevo.vcorganizer;

import java.util.Comparator;

public class DateComparator implements Comparator {

    final SyncSession sorter;

    public DateComparator(SyncSession parent) {
        sorter = parent;
    }

    public int compareByDate(TaskRecord t1, TaskRecord t2) {
        try {

            // Equal importance falls back to comparing notes. Lower importance, or a null notes
            // value on either record, returns -1.
            if (t1.importance == t2.importance) {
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
