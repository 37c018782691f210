package com.talvevo.vcorganizer.messaging;

/**
 * A roster entry's state as read from the server (0 available, 1 away, 3 busy, 5 offline; see
 * BuddyViews.getPresenceMode), and the checks on those codes.
 */
public class BuddyStateUtils {
    public final String userId;
    public final String name;
    public final String statusMessage;
    public final int state;

    public BuddyStateUtils(String userId, String name, String statusMessage, int state) {
        this.userId = userId;
        this.name = name;
        this.statusMessage = statusMessage;
        this.state = state;
    }

    public static boolean isOfflineState(int state) {
        return state == 5;
    }

    /** Nothing can be delivered to an offline location. */
    public static boolean isUnavailable(int state) {
        return isOfflineState(state);
    }
}
