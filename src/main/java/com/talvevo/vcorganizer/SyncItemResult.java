package com.talvevo.vcorganizer;

/** Outcome of one synced item: mode 1 created, 2 updated; rowId the local row. */
public class SyncItemResult {
    public int mode;
    public long rowId = -1L;
}
