/*
 * Holds one task row of the grouped task list, converting a few text values as it is built.
 */
package com.talvevo.vcorganizer;

/** One task row of a category group in the task list. */
public class TaskChildItem {
    public long id;
    public String title, body, status, reminderTime, reminderSet, dueDate, startDate, lastModified, categories, itemIcon, links, attachFiles, label;
    public int importance;
    public int shareMode;
    public boolean isRecurring;

    public TaskChildItem(TaskExpandableListAdapter owner, long id, String title, String body, String status, String importance, String reminderTime,
            String reminderSet, String dueDate, String lastModified, String label, String startDate, String isRecurring, String links,
            String itemIcon, String attachFiles) {
        this.id = id; this.title = title; this.body = body; this.status = status;
        // Importance text becomes a number: 'olImportanceHigh' is 2, 'olImportanceLow' 0, and
        // anything else, null included, 1.
        this.importance = "olImportanceHigh".equals(importance) ? 2 : "olImportanceLow".equals(importance) ? 0 : 1;
        this.reminderTime = reminderTime; this.reminderSet = reminderSet; this.dueDate = dueDate; this.lastModified = lastModified;
        // label fills both label and categories, and the isRecurring text is parsed with
        // AppUtils.parseBoolean.
        this.label = label; this.categories = label; this.startDate = startDate; this.isRecurring = AppUtils.parseBoolean(isRecurring);
        this.links = links; this.itemIcon = itemIcon; this.attachFiles = attachFiles;
    }
}
