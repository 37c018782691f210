package com.talvevo.vcorganizer;

import java.util.Calendar;

/**
 * TaskMapComparator2 orders these by taskId only. ownerRowid defaults to -1.
 */
public class TaskMap {
    public Calendar dueDate;
    public boolean completed;

    public String taskId;
    long rowid;
    public long ownerRowid=-1;
    public String title;
    public String notes;
}
