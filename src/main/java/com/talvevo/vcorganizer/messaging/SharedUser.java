package com.talvevo.vcorganizer.messaging;

/**
 * A user an item is shared with, and whether that user may change it.
 */
public class SharedUser {
    public String userId;
    public boolean readWrite;
}
