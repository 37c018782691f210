/*
 * Public mutable fields hold one buffered item, and each getter returns its field unchanged;
 * bufferIndex has no getter and is read directly.
 */
package com.talvevo.vcorganizer;

/** One entry of the calendar's month buffer: an event, task or device-calendar event on a day. */
public class CalItem {
    public int bufferIndex;
    /**
     * rowId and androidId start at -1, so an item never given an id keeps -1 rather than 0.
     */
    public long rowId = -1L, androidId = -1L, beginTime, endTime;
    public int itemType, subject, importance, busyStatus;
    /**
     * All string fields start null, and their getters pass null through unchanged.
     */
    public String title, location, notes, orgDate, dateIndex, recurrenceRule, categories;
    public boolean allDay, complete, flagged;

    public long getRowId() { return rowId; }
    public long getAndroidId() { return androidId; }
    public long getBeginTime() { return beginTime; }
    public long getEndTime() { return endTime; }
    public int getItemType() { return itemType; }
    public int getSubject() { return subject; }
    public int getImportance() { return importance; }
    public int getBusyStatus() { return busyStatus; }
    public String getTitle() { return title; }
    public String getLocation() { return location; }
    public String getNotes() { return notes; }
    public String getOrgDate() { return orgDate; }
    public String getDateIndex() { return dateIndex; }
    public String getRecurrenceRule() { return recurrenceRule; }
    public String getCategories() { return categories; }
    public boolean isAllDay() { return allDay; }
    public boolean isComplete() { return complete; }
    public boolean isFlagged() { return flagged; }
}
