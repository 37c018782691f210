package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

/**
 * Case-insensitive order by display name for the read-only buddy list.
 */
class BuddyListComparator implements Comparator<Buddy> {
    @Override
    public int compare(Buddy lhs, Buddy rhs) {
        return lhs.getDisplayName().compareToIgnoreCase(rhs.getDisplayName());
    }
}
