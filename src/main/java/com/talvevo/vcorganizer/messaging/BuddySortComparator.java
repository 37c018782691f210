/*
 * Orders Buddy objects alphabetically by display name, ignoring case, so "anna" and "Anna" compare
 * as equal.
 */
package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

class BuddySortComparator implements Comparator
{	
    BuddySortComparator(BuddiesTabFragment buddiesTabFragment) {
        this.fragment = buddiesTabFragment;
    }

    @Override
    public int compare(final Object o1, final Object o2) {
        // Both arguments are cast, so any element that is not a Buddy throws ClassCastException.
        return this.compareBuddies((Buddy)o1, (Buddy)o2);
    }

    public int compareBuddies(final Buddy buddy, final Buddy buddy2) {
        return buddy.getDisplayName().compareToIgnoreCase(buddy2.getDisplayName());
    }
    
    final BuddiesTabFragment fragment;
}
