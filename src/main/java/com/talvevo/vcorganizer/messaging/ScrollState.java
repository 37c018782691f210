package com.talvevo.vcorganizer.messaging;

/**
 * Holds a time and an active flag for the owning adapter; new instances start active.
 */
class ScrollState {
    long time;
    boolean active;
    final MessageAdapter owner;

    ScrollState(MessageAdapter owner) {
        this.owner = owner;
        this.active = true;
    }
}
