package com.talvevo.vcorganizer;

/** A selected row of a mixed list: its type, row and (for an occurrence) parent row. */
public class SelectedItem {
    public int type;
    public long rowId = -1L;
    public long parentRowId = -1L;
}
