package com.talvevo.vcorganizer;

import java.util.Calendar;

/**
 * TaskMapIdComparator orders these by taskId only. ownerRowid defaults to -1.
 */
public class TaskMap {
    // One google_tasks row: dueDate holds the local task's last change, completed its deleted_vc
    // mark, taskId the Google task id, rowid the row's _id, ownerRowid the local task's row id.
    public Calendar dueDate;
    public boolean completed;

    public String taskId;
    long rowid;
    public long ownerRowid=-1;
    public String title;
    public String notes;
}
