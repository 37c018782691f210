/*
 * Orders TaskRecords by title using String.compareTo, which is case-sensitive.
 */
package com.talvevo.vcorganizer;

import java.util.Comparator;

public class NameComparator implements Comparator {

    final SyncSession sorter;

    public NameComparator(SyncSession parent) {
        sorter = parent;
    }

    public int compareByName(TaskRecord t1, TaskRecord t2) {
        try {
            // A null title sorts before any non-null title.
            if (t1.title == null || t2.title == null) {
                // Each side maps to 0 for null and 1 otherwise: two nulls give 0, null against "a"
                // gives 0 - 1 = -1, and "a" against null gives 1.
                return (t1.title == null ? 0 : 1) - (t2.title == null ? 0 : 1);
            }
            return (t1.title.compareTo(t2.title));
        } catch (Exception e) {
            // Any exception, such as a null record, makes the pair compare as less.
            return -1;
        }
    }

    @Override
    public int compare(Object t1, Object t2) {
        return compareByName((TaskRecord) t1, (TaskRecord) t2);
    }
}
