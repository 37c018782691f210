package com.talvevo.vcorganizer;

import java.util.Comparator;

public class NameComparator implements Comparator {

    final SyncSession sorter;

    public NameComparator(SyncSession parent) {
        sorter = parent;
    }

    public int compareByName(TaskRecord t1, TaskRecord t2) {
        try {
            // A null title on either record throws and is caught, which returns -1 whatever the
            // order.
            return (t1.title.compareTo(t2.title));
        } catch (Exception e) {
            return -1;
        }
    }

    @Override
    public int compare(Object t1, Object t2) {
        return compareByName((TaskRecord) t1, (TaskRecord) t2);
    }
}
