package com.talvevo.vcorganizer;

/** The event screen's working copy of the event being edited. */
public class EventInfo {
    public long rowId = -1L;
    public long calendarId = -1L;
    public String title, note, attendees, attendeesXml, itemGuid, fallbackTitle, showAs, sourceUrl, status;
    public String reminderFlag, reminderMinutes, cachedStartTimeZone, cachedEndTimeZone;
    public boolean sendFlag;

    public boolean isSaved() { return rowId > 0; }
}
