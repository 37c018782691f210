package com.talvevo.vcorganizer.messaging;

import java.util.Comparator;

/**
 * Orders shared users by user id, so equal ids end up next to each other.
 */
class SharedUserComparator implements Comparator<SharedUser> {
    @Override
    public int compare(SharedUser lhs, SharedUser rhs) {
        return lhs.userId.compareTo(rhs.userId);
    }
}
