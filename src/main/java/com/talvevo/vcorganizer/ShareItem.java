/*
 * Holds the shareable text fields of a task or event as plain strings. copyFrom fills them from a
 * TaskItem or an EventData, and dump writes them to the log when logging is enabled.
 */
package com.talvevo.vcorganizer;

public class ShareItem {

    public String title;
    public String category;
    public String body;
    public String importance;
    public String sensitivity;
    public String icon = null;

    public void dump() {
        // Returns before any string is built, so the concatenation costs nothing when logging is
        // off.
        if (!Logger.isEnabled()) return;

        String str = "";

        str += "####### ShareItem #######\r\n";
        str += "title[" + title + "]\r\n";
        str += "category[" + category + "]\r\n";
        str += "body[" + body + "]\r\n";
        str += "importance[" + importance + "]\r\n";
        str += "sensitivity[" + sensitivity + "]\r\n";
        str += "icon[" + icon + "]\r\n";
        str += "##########################\r\n";
        Logger.log(str);
    }

    public void copyFrom(TaskItem taskItem) {
        // A null source leaves every field unchanged. Caught exceptions are ignored, so fields
        // assigned before one keep their new values.
        if (taskItem == null) return;
        try {
            title = taskItem.subject;
            category = taskItem.categories;
            body = taskItem.body;
            importance = taskItem.importance;
            sensitivity = taskItem.sensitivity;
            icon = taskItem.itemIcon;
        } catch (Exception e) {
        }
    }

    public void copyFrom(EventData eventData) {
        if (eventData == null) return;
        try {
            title = eventData.title;
            category = eventData.category;
            body = eventData.body;
            importance = eventData.importance;
            sensitivity = eventData.sensitivity;
            icon = eventData.itemIcon;
        } catch (Exception e) {
        }
    }

}
