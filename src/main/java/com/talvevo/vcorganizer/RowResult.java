package com.talvevo.vcorganizer;

/** What an updateRow call changed. */
public class RowResult {
    public long rowId = -1L;
    public boolean updated;
}
