package com.talvevo.vcorganizer;

/** The item the event screen was opened from, when it was opened to link a new event to it. */
public class LinkedItem {
    public long rowId = -1L;
    public int itemType;
}
