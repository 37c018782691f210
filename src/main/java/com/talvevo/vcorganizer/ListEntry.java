package com.talvevo.vcorganizer;

/** One row of the event screen's pick list: a label and the value it stands for. */
public class ListEntry {
    public String label;
    public String value;
}
