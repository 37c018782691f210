package com.talvevo.vcorganizer;

/** The row an insert created. */
public class InsertResult {
    public long rowId = -1L;
}
