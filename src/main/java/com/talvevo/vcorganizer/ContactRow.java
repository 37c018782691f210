package com.talvevo.vcorganizer;

/** A category row (name and colour code) as the category lists and pickers hold it. */
public class ContactRow extends GroupItem {
    public String name;
}
