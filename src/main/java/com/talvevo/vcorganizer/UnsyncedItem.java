package com.talvevo.vcorganizer;

/** An item that a sync could not send, kept to retry. */
public class UnsyncedItem {
    public long rowId = -1L;
    public int itemType;
    public String guid;
}
