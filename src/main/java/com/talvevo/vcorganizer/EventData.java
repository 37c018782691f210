/*
 * Holds an event as public fields that screens and the database read and write directly, and
 * converts it among its forms: the app's tagged XML (loadFromXml, toXml), the pattern block
 * (getPattern, loadPattern), an RRULE and display text. Times are yyyyMMddHHmm keys parsed through
 * AppUtils.parseDateKey, and an event's length lives in the gap between start and end; the
 * duration field is only a fallback. prepareDates is the normalising step that most loaders and
 * savers run: it fills start and end, moves a series to its pattern start and derives the date
 * fields. copyFrom copies every instance field by reflection.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One calendar event as the event screens, the web pages and the sync hold it: the "events" row
 * (start and end as yyyyMMddHHmm keys) plus its recurrence pattern (Outlook style: type 0 daily,
 * 1 weekly, 2 monthly, 3 month-nth, 5 yearly, 6 year-nth) and the sharing and message fields.
 */
public class EventData {

    /**
     * Written through setAllDayEvent, which turns null into False; isAllDay parses this text.
     */
    private String allDayEvent = "False";

    public String attachedFilesXml;
    public String attachmentFiles;
    public String attendees;
    public String attendeesXml;
    public String body;
    public String busyStatus;
    /**
     * -1 means unset, as in the other id fields; the calendar picker also stores -1 for any id of
     * zero or less.
     */
    public long calendarId = -1L;
    public String categories;
    public String category;
    public int dayOfMonth;
    /**
     * Bit i stands for DAYS[i], from bit 0 Sunday to bit 6 Saturday; for example 2 | 8 = 10 gives
     * MO,WE in toRRule.
     */
    public int dayOfWeekMask;
    public String deletedFilesXml;
    public String description;
    /**
     * Minutes as text; getDuration uses it, with 30 as the default given, only when start or end
     * fails to parse.
     */
    public String duration;
    public String end;
    public String endDate;
    public String endDateTime;
    public String endTimeZone;
    public String endTimeZoneInfo;
    public long entryId = -1L;
    public String fixedEndDate;
    public long folderId = -1L;
    public String fromTime;
    public String guid;
    public boolean hasLinks;
    public long id = -1L;
    public String importance;
    /**
     * Which week of the month for types 3 and 6: 1 to 4, or 5 for the last week, which toRRule
     * writes as BYSETPOS=-1.
     */
    public int instance;
    /**
     * Step of the pattern. For the yearly types 5 and 6 it counts months, so 12 is every year and
     * 24 every second year.
     */
    public int interval;
    /**
     * Text flag read through AppUtils.parseBoolean; loadPattern sets it to True and
     * clearRecurrence to False.
     */
    public String isRecurring;
    public String itemIcon;
    public String lastModified;
    public String lastModifiedTime;
    public String location;
    public int monthOfYear;
    /**
     * While it parses true, toRRule writes no COUNT or UNTIL and the description shows no end.
     */
    public String noEndDate;
    public int occurrenceLimit;
    public int occurrences;
    /**
     * yyyyMMddHHmm key of the occurrence this row stands for; together with parentId it marks an
     * exception.
     */
    public String originalDate;
    public long originalRowId = -1L;
    /**
     * Above zero on an exception row: the rowId of the master it belongs to (see isException and
     * delete).
     */
    public long parentId = -1L;
    public String patternDuration;
    public String patternEndDate;
    public String patternLoaded;
    public String patternStartDate;
    /**
     * Round-trips through the pattern's EndKind tag.
     */
    public int rangeType;
    public String recurrenceStart;
    /**
     * toRRule and getMaxDuration treat any value other than 0 to 3 as yearly.
     */
    public int recurrenceType;
    public String regenerate;
    public String reminderFlag;
    public String reminderMinutes;
    public String reminderSet;
    /**
     * The database row; isSaved counts any value above zero as stored, and clearIds sets it back
     * to -1.
     */
    public long rowId = -1L;
    public String sensitivity;
    public int shareMode;
    public String shareOwner;
    public boolean shareReadWrite;
    public String shareWith;
    public String showAs;
    /**
     * Start key in yyyyMMddHHmm form; the time methods need 12 characters for a time of day and 8
     * for a date.
     */
    public String start;
    /**
     * startDate and startDateTime are derived by prepareDates: the first 8 characters of start,
     * and the whole key.
     */
    public String startDate;
    public String startDateTime;
    public String startTime;
    public String startTimeZone;
    public String startTimeZoneInfo;
    public String timeZoneEnd;
    public String timeZoneStart;
    public String title;
    public int weekdayMask;
    public String attachmentFlag;
    public String attachments;
    public String cachedEndTimeZone;
    public String cachedStartTimeZone;
    public String creator;
    public String embeddedImages;
    public String endTime;
    public long endTimeZoneId;
    public String endTimeZoneKey;
    public int exceptionCount;
    public String fallbackTitle;
    public String fromUser;
    public String globalId;
    public long group;
    public int groupId;
    public String itemGuid;
    public long itemId = -1L;
    public int itemType;
    public String links;
    public int messageAction;
    public String messageBody;
    public String messageXml;
    public long occurrenceId = -1L;
    public String originalStart;
    public long ownerId;
    public String ownerName;
    public String primaryFolder;
    public int providerEventId;
    /**
     * Set by prepareForSave to toRRule(false), or to null for an event that does not recur.
     */
    public String recurrence;
    public String recurrenceChanged;
    public String recurrenceRule;
    public String reminderEnabled;
    public String reminderSound;
    public boolean sendFlag;
    public String sent;
    public long seriesId = -1L;
    public String seriesStart;
    public String serviceIndex;
    public int shareCount;
    public String shareReadOnly;
    public String shareRights;
    public int shareStatus;
    public int shareType;
    public String sourceUrl;
    public long startTimeZoneId;
    public String startTimeZoneKey;
    public String status;
    public String storeId;
    public String subject;
    public String syncState;
    public int syncType;

    // ---------------------------------------------------------------- all-day, privacy, identity

    public String getAllDayEvent() { return allDayEvent; }
    /**
     * null becomes False, so isAllDay never parses a null after a call here.
     */
    public void setAllDayEvent(String v) { allDayEvent = v == null ? "False" : v; }
    public void setAllDay(String v) { setAllDayEvent(v); }
    public boolean isAllDay() { return AppUtils.parseBoolean(allDayEvent); }
    /**
     * Only the exact text olPrivate counts. setPrivate writes olPrivate or olNormal, so any other
     * sensitivity loaded from XML reads as not private.
     */
    public boolean isPrivate() { return "olPrivate".equals(sensitivity); }
    public void setPrivate(boolean p) { sensitivity = p ? "olPrivate" : "olNormal"; }
    public boolean isSaved() { return rowId > 0; }
    /**
     * Deletable when the item is not shared (shareMode 0) or is shared with write rights.
     */
    public boolean isDeletable() { return shareMode == 0 || shareReadWrite; }
    /**
     * Drops the row, id, guid, entry and store identities so an insert makes a new row, as delete
     * does for an exception copy; parentId and the pattern stay.
     */
    public void clearIds() { rowId = -1L; id = -1L; guid = null; entryId = -1L; storeId = null; }
    public int getIconResource() {
        // With no itemIcon the platform calendar icon is used; otherwise IconManager maps the
        // stored text.
        if (AppUtils.isEmpty(itemIcon)) return android.R.drawable.ic_menu_my_calendar;
        return IconManager.iconIdForIndex(itemIcon);
    }
    public void initDefaults() {
        // Truncates the minutes, then adds an hour: at 14:37 start becomes 15:00 and end 15:30.
        // Seconds are left out when formatting, so they need no clearing.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.MINUTE, 0); c.add(Calendar.HOUR_OF_DAY, 1);
        start = AppUtils.formatDateTimeNoSeconds(c);
        c.add(Calendar.MINUTE, 30);
        end = AppUtils.formatDateTimeNoSeconds(c);
        allDayEvent = "False"; reminderSet = "True"; reminderMinutes = Integer.toString(AppUtils.defaultReminderMinutes);
        sensitivity = "olNormal"; importance = "olImportanceNormal"; busyStatus = "olBusy"; isRecurring = "False";
        // A new event is in the device's zone, as the event screen starts it; the web form's zone menus show it.
        startTimeZone = endTimeZone = java.util.TimeZone.getDefault().getID();
    }

    // ---------------------------------------------------------------- times

    static Calendar cal(String key) { return AppUtils.parseDateKey(key); }
    /**
     * A key of 12 or more characters wins over start; a null or shorter key falls back to start,
     * and an unparsable result falls back to the current time.
     */
    public Calendar getStartCalendar(String key) { Calendar c = cal(key != null && key.length() >= 12 ? key : start); return c == null ? Calendar.getInstance() : c; }
    /**
     * An end that does not parse falls back to the start, which gives a zero-length event.
     */
    public Calendar getEndCalendar() { Calendar c = cal(end); return c == null ? getStartCalendar(null) : c; }
    public Calendar getEndCalendar(String startKey) {
        // The end comes from the given start plus getDuration, so an occurrence keeps the master's
        // length: 90 minutes after a 09:00 start ends at 10:30.
        Calendar c = getStartCalendar(startKey); c.add(Calendar.MINUTE, getDuration()); return c;
    }
    /**
     * null reads as an empty string, so callers can compare or cut the result without a check.
     */
    public String getEndDateTime() { return end == null ? "" : end; }
    public String getEndTime() { return getEndDateTime(); }
    public String getEndTimeKey() { return getEndDateTime(); }
    public void setEndTime(String key) { end = key; }
    /** The start the pattern runs from: the event's start, or the recurrence editor's start time without one. */
    public String getPatternStartTime() { return AppUtils.isEmpty(start) ? fromTime : start; }
    /**
     * Whole minutes from the pattern start to end, truncated by the integer division: 09:00 to
     * 10:30 gives 90. An end earlier than the start gives a negative value.
     */
    public int getDuration() {
        Calendar s = cal(getPatternStartTime()), e = cal(end);
        if (s == null || e == null) return TaskDatabase.parseIntSafe(duration, 30);
        return (int) ((e.getTimeInMillis() - s.getTimeInMillis()) / 60000L);
    }
    public int getDurationMinutes() { return getDuration(); }
    public int computeDuration() { return getDuration(); }
    /**
     * Stores the minutes as text and, when the pattern start parses, moves end to the start plus
     * those minutes; with no parsable start only duration changes.
     */
    public void setDuration(int minutes) {
        duration = Integer.toString(minutes);
        Calendar s = cal(getPatternStartTime());
        if (s != null) { s.add(Calendar.MINUTE, minutes); end = AppUtils.formatDateTimeNoSeconds(s); }
    }
    /**
     * A null Integer is ignored, leaving duration and end unchanged.
     */
    public void setDuration(Integer minutes) { if (minutes != null) setDuration(minutes.intValue()); }
    /** The longest an occurrence may last without running into the next one, in minutes. */
    public int getMaxDuration() {
        // An interval of 0 or less counts as 1. For example, every 2 weeks allows 2*7*1440 = 20160
        // minutes; the monthly types allow 28 days per step, and any other type allows 365 days
        // whatever its interval.
        int step = interval <= 0 ? 1 : interval;
        switch (recurrenceType) {
            case 0: return step * 1440;
            case 1: return step * 7 * 1440;
            case 2: case 3: return step * 28 * 1440;
            default: return 365 * 1440;
        }
    }
    public String getDurationLabel(Context c) {
        int m = getDuration();
        // Whole days are tried first, then whole hours, else minutes: 2880 gives 2 d, 120 gives 2
        // h, 90 gives 90 min. Zero and negative values show in min.
        return m % 1440 == 0 && m > 0 ? (m / 1440) + " d" : m % 60 == 0 && m > 0 ? (m / 60) + " h" : m + " min";
    }
    public String getDurationString(Context c) { return getDurationLabel(c); }
    public String getPatternEndDate() { return patternEndDate == null ? "" : patternEndDate; }
    public String getPatternEndTime() { return getEndDateTime(); }
    public void setPatternEndTime(String key) { setEndTime(key); }
    public void prepareDates() {
        // A pattern alone (the recurrence editor's result) takes its own start time and duration.
        if (AppUtils.isEmpty(start) && !AppUtils.isEmpty(fromTime)) { start = fromTime; setDuration(getDuration()); }
        // With neither start nor fromTime set, initDefaults runs; it also sets isRecurring to
        // False and overwrites the reminder, sensitivity, importance and busy status.
        if (AppUtils.isEmpty(start)) initDefaults();
        // A missing end becomes the start, a zero-length event.
        if (AppUtils.isEmpty(end)) end = start;
        // A series whose pattern starts on a later day (a yearly March day made in December) starts on that day.
        if (hasPattern() && start.length() >= 12 && patternStartDate.length() >= 8 && patternStartDate.substring(0, 8).compareTo(start.substring(0, 8)) > 0) {
            // The length is read before start moves and is then reapplied, so end moves by the
            // same number of days; the time of day is kept.
            int len = getDuration(); start = patternStartDate.substring(0, 8) + start.substring(8, 12); setDuration(len);
        }
        // The derived fields are copied last, after any shift, so they match the final keys. A key
        // shorter than 8 characters leaves startDate or endDate as it was.
        startDateTime = start; endDateTime = end;
        if (start.length() >= 8) startDate = start.substring(0, 8);
        if (end.length() >= 8) endDate = end.substring(0, 8);
    }
    public void prepare() { prepareDates(); }
    /**
     * An all-day start keeps its date and its time becomes 0000; end is left as it was.
     */
    public void normalize() { prepareDates(); if (isAllDay() && start.length() >= 8) { start = start.substring(0, 8) + "0000"; } }
    public void prepareForDisplay() { prepareDates(); }
    /**
     * normalize runs first, so lastModifiedTime and the RRULE are built from the final keys.
     */
    public void prepareForSave() { normalize(); lastModifiedTime = TaskDatabase.nowLmt(); recurrenceRule = isRecurring() ? toRRule(false) : null; }
    public void refresh() { prepareDates(); }
    /**
     * Clears the ids and the sync state, so the imported copy is treated as a new row.
     */
    public void resetForImport() { clearIds(); syncState = null; }
    /**
     * Valid when start is set and end is not earlier. Both keys share the yyyyMMddHHmm layout, so
     * comparing them as strings is enough.
     */
    public boolean validate() { prepareDates(); return !AppUtils.isEmpty(start) && end.compareTo(start) >= 0; }
    /** Moves this (master) event onto one occurrence date, keeping its times of day and length. */
    public void applyOccurrenceDate(String dateKey) {
        // A missing or too-short dateKey, or an empty start, leaves the event unchanged.
        if (AppUtils.isEmpty(dateKey) || dateKey.length() < 8 || AppUtils.isEmpty(start)) return;
        int len = getDuration();
        // The date comes from dateKey and the time of day from start, or 0000 when start has no
        // time; the result is also kept in originalDate.
        originalDate = dateKey.substring(0, 8) + (start.length() >= 12 ? start.substring(8, 12) : "0000");
        start = originalDate;
        // Reapplying the length read before the move keeps end the same distance after the new
        // start.
        setDuration(len);
    }
    public boolean canMoveOccurrence(Context c, String originalKey, String newStart, String newEnd) {
        // Events that do not recur, and keys that are missing or do not parse, always pass.
        // Otherwise the move in either direction must be shorter than getMaxDuration: a daily
        // event with interval 1 may move by less than 1440 minutes.
        if (!isRecurring() || AppUtils.isEmpty(originalKey) || AppUtils.isEmpty(newStart)) return true;
        Calendar o = cal(originalKey), n = cal(newStart);
        if (o == null || n == null) return true;
        return Math.abs(n.getTimeInMillis() - o.getTimeInMillis()) / 60000L < getMaxDuration();
    }

    // ---------------------------------------------------------------- recurrence

    public boolean isRecurring() { return AppUtils.parseBoolean(isRecurring); }
    public boolean isRecurringEvent() { return isRecurring(); }
    public boolean hasPattern() { return isRecurring() && !AppUtils.isEmpty(patternStartDate); }
    public boolean hasRecurrence() { return isRecurring(); }
    public boolean hasRecurrencePattern() { return hasPattern(); }
    /**
     * An exception row has a master (parentId above zero) and the key of the occurrence it stands
     * for.
     */
    public boolean isException() { return parentId > 0 && !AppUtils.isEmpty(originalDate); }
    public boolean isRecurringException() { return isException(); }
    /**
     * Unlike isException, this needs no parentId: any recurring event that carries an originalDate
     * counts.
     */
    public boolean isOccurrence() { return isRecurring() && !AppUtils.isEmpty(originalDate); }
    public boolean isRecurringMaster() { return isRecurring() && parentId <= 0; }
    public boolean isSingleOccurrence() { return isOccurrence() && occurrences == 1; }
    public void clearRecurrence() {
        // interval becomes 0 and noEndDate becomes True; fromTime, regenerate and rangeType keep
        // their values.
        isRecurring = "False"; recurrenceRule = null; recurrenceType = 0; interval = 0; instance = 0;
        dayOfMonth = 0; monthOfYear = 0; occurrences = 0; dayOfWeekMask = 0; patternStartDate = null; patternEndDate = null; noEndDate = "True";
    }
    public String getPattern() {
        // PatternDuration is computed from start and end, not taken from the duration field, so it
        // follows the current times.
        return AppUtils.wrapXMLField("RecurrenceType", Integer.toString(recurrenceType)) + AppUtils.wrapXMLField("Interval", Integer.toString(interval))
                + AppUtils.wrapXMLField("Instance", Integer.toString(instance)) + AppUtils.wrapXMLField("DayOfMonth", Integer.toString(dayOfMonth))
                + AppUtils.wrapXMLField("MonthOfYear", Integer.toString(monthOfYear)) + AppUtils.wrapXMLField("Occurrences", Integer.toString(occurrences))
                + AppUtils.wrapXMLField("DayOfWeekMask", Integer.toString(dayOfWeekMask)) + AppUtils.wrapXMLField("PatternStartDate", patternStartDate)
                + AppUtils.wrapXMLField("PatternEndDate", patternEndDate) + AppUtils.wrapXMLField("NoEndDate", noEndDate)
                + AppUtils.wrapXMLField("Regenerate", regenerate) + AppUtils.wrapXMLField("PatternStartTime", getPatternStartTime())
                + AppUtils.wrapXMLField("PatternDuration", Integer.toString(getDuration())) + AppUtils.wrapXMLField("EndKind", Integer.toString(rangeType));
    }
    public String getRecurrencePattern() { return getPattern(); }
    /**
     * An event that does not recur gives an empty string, so isSamePattern matches any two such
     * events.
     */
    public String getRecurrenceXML() { return isRecurring() ? getPattern() : ""; }
    public void loadPattern(String xml) {
        // An empty pattern clears the recurrence. Missing or unparsable numbers get the defaults
        // given here: 1 for interval, 0 for the rest.
        if (AppUtils.isEmpty(xml)) { clearRecurrence(); return; }
        recurrenceType = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "RecurrenceType"), 0);
        interval = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "Interval"), 1);
        instance = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "Instance"), 0);
        dayOfMonth = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "DayOfMonth"), 0);
        monthOfYear = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "MonthOfYear"), 0);
        occurrences = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "Occurrences"), 0);
        dayOfWeekMask = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "DayOfWeekMask"), 0);
        patternStartDate = AppUtils.extractVcTagValue(xml, "PatternStartDate");
        patternEndDate = AppUtils.extractVcTagValue(xml, "PatternEndDate");
        noEndDate = AppUtils.extractVcTagValue(xml, "NoEndDate");
        regenerate = AppUtils.extractVcTagValue(xml, "Regenerate");
        // PatternStartTime fills fromTime, not start; prepareDates uses it only while start is
        // empty.
        fromTime = AppUtils.extractVcTagValue(xml, "PatternStartTime"); duration = AppUtils.extractVcTagValue(xml, "PatternDuration");
        rangeType = TaskDatabase.parseIntSafe(AppUtils.extractVcTagValue(xml, "EndKind"), 0);
        // Any non-empty XML marks the event recurring, even when none of the tags was found.
        isRecurring = "True"; patternLoaded = "True";
    }
    public void setRecurrencePattern(String xml) { loadPattern(xml); }
    public void setRecurrenceXml(String xml) { loadPattern(xml); }
    /**
     * An empty patternStartDate takes the whole start key.
     */
    public void prepareRecurrence() { if (isRecurring() && AppUtils.isEmpty(patternStartDate)) patternStartDate = start; if (interval <= 0 && recurrenceType != 1) interval = 1; } // weekly with interval 0 is Every weekday
    /**
     * Compares the generated pattern text, so the start time and length must match along with the
     * pattern fields; a null other never matches.
     */
    public boolean isSamePattern(EventData o) { return o != null && getRecurrenceXML().equals(o.getRecurrenceXML()); }
    public boolean hasSameRecurrence(EventData o) { return isSamePattern(o); }
    public boolean validateRecurrence(Context c, String startKey, String endKey, String patternEnd) {
        if (!isRecurring()) return true;
        // patternEnd is compared as a string with the date part of startKey, so a series that ends
        // before it starts fails.
        if (!AppUtils.isEmpty(patternEnd) && !AppUtils.isEmpty(startKey) && patternEnd.compareTo(startKey.substring(0, Math.min(8, startKey.length()))) < 0) return false;
        // An occurrence must also fit before the next one: a daily event lasting 1500 minutes
        // exceeds 1440 and fails.
        return getDuration() <= getMaxDuration();
    }
    public void logPattern() { Logger.log("EventData pattern: " + getPattern()); }

    /**
     * Indexed by the dayOfWeekMask bit, from bit 0 SU to bit 6 SA: the RFC 5545 weekday codes.
     */
    static final String[] DAYS = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};

    /** The pattern as an RFC 5545 RRULE (what the device calendar stores). */
    public String toRRule(boolean untilNow) {
        if (!isRecurring()) return null;
        StringBuilder r = new StringBuilder("FREQ=");
        r.append(recurrenceType == 0 ? "DAILY" : recurrenceType == 1 ? "WEEKLY" : recurrenceType == 2 || recurrenceType == 3 ? "MONTHLY" : "YEARLY");
        // Interval 24 on a yearly pattern gives step 2 and INTERVAL=2. Intervals of 12 to 23 give
        // step 1, and intervals below 12 give 0, so no INTERVAL is written.
        int step = recurrenceType >= 5 ? interval / 12 : interval; // a yearly pattern's interval counts months
        if (step > 1) r.append(";INTERVAL=").append(step);
        String days = "";
        // Mask 42 (bits 1, 3 and 5) gives MO,WE,FR.
        for (int i = 0; i < 7; i++) if ((dayOfWeekMask & (1 << i)) != 0) days += (days.length() > 0 ? "," : "") + DAYS[i];
        // BYDAY is written only for the weekly and nth-weekday types; a mask on a daily or plain
        // monthly pattern is not written.
        if ((recurrenceType == 1 || recurrenceType == 3 || recurrenceType == 6) && days.length() > 0) r.append(";BYDAY=").append(days);
        // instance 5 stands for the last week and is written as -1.
        if ((recurrenceType == 3 || recurrenceType == 6) && instance > 0) r.append(";BYSETPOS=").append(instance == 5 ? -1 : instance);
        if ((recurrenceType == 2 || recurrenceType == 5) && dayOfMonth > 0) r.append(";BYMONTHDAY=").append(dayOfMonth);
        if (recurrenceType >= 5 && monthOfYear > 0) r.append(";BYMONTH=").append(monthOfYear);
        // untilNow cuts the series at the current time formatted by AppUtils.formatDateKey,
        // ignoring count and end date. Otherwise COUNT comes before UNTIL, and neither is written
        // while noEndDate parses true.
        if (untilNow) r.append(";UNTIL=").append(AppUtils.formatDateKey(Calendar.getInstance()));
        else if (occurrences > 0 && !AppUtils.parseBoolean(noEndDate)) r.append(";COUNT=").append(occurrences);
        else if (!AppUtils.isEmpty(patternEndDate) && !AppUtils.parseBoolean(noEndDate)) r.append(";UNTIL=").append(patternEndDate.substring(0, Math.min(8, patternEndDate.length())));
        return r.toString();
    }

    /**
     * Indexed by instance - 1: 1 for the first week through 5 for the last, matching BYSETPOS,
     * where 5 means last.
     */
    static final int[] NTH = {R.string.day_first, R.string.day_second, R.string.day_third, R.string.day_fourth, R.string.day_last};

    /** The pattern in words: its step, days, the nth week (month-nth, year-nth), the month (yearly) and its end date as the screens show dates. */
    public String getRecurrenceDescription(Context c) {
        if (!isRecurring()) return "";
        // The same month-to-year division as toRRule, so interval 24 on a yearly pattern reads as
        // every 2 years.
        int step = recurrenceType >= 5 ? interval / 12 : interval; // a yearly pattern's interval counts months
        String every = c.getString(R.string.every) + " " + (step > 1 ? step + " " : "");
        String unit = (recurrenceType == 0 ? "day" : recurrenceType == 1 ? "week" : recurrenceType <= 3 ? "month" : "year") + (step > 1 ? "s" : "");
        String days = "";
        // Days are joined after a leading " on ", with commas between them, lowest bit first.
        for (int i = 0; i < 7; i++) if ((dayOfWeekMask & (1 << i)) != 0) days += (days.length() > 0 ? ", " : " on ") + AppUtils.getDayName(i + 1);
        // For the nth types the leading " on" is dropped and the ordinal goes before the day list,
        // giving " on the <ordinal> <days>".
        if ((recurrenceType == 3 || recurrenceType == 6) && instance >= 1 && instance <= 5) days = " on the " + c.getString(NTH[instance - 1]) + days.replaceFirst("^ on", "");
        if (recurrenceType == 6 && monthOfYear > 0) days += " of " + AppUtils.getMonthName(monthOfYear);
        if (recurrenceType == 5 && monthOfYear > 0) days += " on " + AppUtils.getMonthName(monthOfYear) + " " + dayOfMonth;
        Calendar last = cal(patternEndDate);
        // An end date is shown in preference to a count, and neither is shown while noEndDate
        // parses true.
        String until = last != null && !AppUtils.parseBoolean(noEndDate) ? " until " + new java.text.SimpleDateFormat(AppUtils.longDateFormat, Locale.getDefault()).format(last.getTime())
                : occurrences > 0 && !AppUtils.parseBoolean(noEndDate) ? ", " + occurrences + " times" : "";
        return (every + unit + days + until).trim();
    }
    public String describe(Context c) { return getRecurrenceDescription(c); }
    public String getRecurrenceText(Context c) { return getRecurrenceDescription(c); }

    // ---------------------------------------------------------------- XML and text

    /** Fills the fields from the app's event XML (tags named as the "events" columns). */
    public void loadFromXml(Context c, String xml, boolean keepIds) {
        if (xml == null) return;
        // keepIds keeps the current rowId; otherwise an _id tag, when present and non-empty,
        // replaces it.
        if (!keepIds) { String id = AppUtils.extractVcTagValue(xml, "_id"); if (!AppUtils.isEmpty(id)) rowId = TaskDatabase.parseLongSafe(id, -1L); }
        title = AppUtils.extractVcTagValue(xml, "title"); body = AppUtils.extractVcTagValue(xml, "body");
        start = AppUtils.extractVcTagValue(xml, "start"); end = AppUtils.extractVcTagValue(xml, "end");
        setAllDayEvent(AppUtils.extractVcTagValue(xml, "alldayevent")); location = AppUtils.extractVcTagValue(xml, "location");
        importance = AppUtils.extractVcTagValue(xml, "importance"); reminderMinutes = AppUtils.extractVcTagValue(xml, "ReminderMinutesBeforeStart");
        reminderSet = AppUtils.extractVcTagValue(xml, "reminderset"); sensitivity = AppUtils.extractVcTagValue(xml, "Sensitivity");
        busyStatus = AppUtils.extractVcTagValue(xml, "BusyStatus"); categories = AppUtils.extractVcTagValue(xml, "categories");
        guid = AppUtils.extractVcTagValue(xml, "item_guid"); lastModifiedTime = AppUtils.extractVcTagValue(xml, "lmtime");
        timeZoneStart = AppUtils.extractVcTagValue(xml, "android_tz_start"); timeZoneEnd = AppUtils.extractVcTagValue(xml, "android_tz_end");
        originalDate = AppUtils.extractVcTagValue(xml, "OriginalDate"); attendees = AppUtils.extractVcTagValue(xml, "Recipients");
        links = AppUtils.extractVcTagValue(xml, "slinks");
        // The pattern tags are read only when IsRecurring parses true; otherwise the flag becomes
        // False and the old pattern fields stay as they were.
        if (AppUtils.parseBoolean(AppUtils.extractVcTagValue(xml, "IsRecurring"))) loadPattern(xml); else isRecurring = "False";
        // Runs last, so the derived date fields follow the loaded start and end.
        prepareDates();
    }
    public void loadXml(Context c, String xml, boolean keepIds) { loadFromXml(c, xml, keepIds); }
    /**
     * Keeps the raw XML in messageXml and loads it with a null Context, which loadFromXml does not
     * read. Ids are not kept, so an _id tag sets rowId.
     */
    public void parseXml(String xml) { messageXml = xml; loadFromXml(null, xml, false); }
    public void parseXml() { parseXml(messageXml); }
    /**
     * The time zones, OriginalDate, Recipients and slinks that loadFromXml reads are not written
     * here; the pattern block follows IsRecurring only for recurring events.
     */
    public String toXml() {
        StringBuilder b = new StringBuilder();
        b.append(AppUtils.wrapXMLField("_id", Long.toString(rowId))).append(AppUtils.wrapXMLField("title", title)).append(AppUtils.wrapXMLField("body", body))
         .append(AppUtils.wrapXMLField("start", start)).append(AppUtils.wrapXMLField("end", end)).append(AppUtils.wrapXMLField("alldayevent", allDayEvent))
         .append(AppUtils.wrapXMLField("location", location)).append(AppUtils.wrapXMLField("importance", importance))
         .append(AppUtils.wrapXMLField("ReminderMinutesBeforeStart", reminderMinutes)).append(AppUtils.wrapXMLField("reminderset", reminderSet))
         .append(AppUtils.wrapXMLField("Sensitivity", sensitivity)).append(AppUtils.wrapXMLField("BusyStatus", busyStatus))
         .append(AppUtils.wrapXMLField("categories", categories)).append(AppUtils.wrapXMLField("item_guid", guid))
         .append(AppUtils.wrapXMLField("lmtime", lastModifiedTime)).append(AppUtils.wrapXMLField("IsRecurring", isRecurring() ? "True" : "False"));
        if (isRecurring()) b.append(getPattern());
        return b.toString();
    }
    /**
     * The services tag is appended after the whole event, pattern included.
     */
    public String toXml(String services) { return toXml() + AppUtils.wrapXMLField("services", services); }
    public String toDisplayText(Context c, String occurrenceDate, boolean forEdit) {
        // Builds the title, then the occurrence date (or start) in date-only form for all-day
        // events, the location, the pattern in words and, after a blank line, the body.
        StringBuilder b = new StringBuilder(title == null ? "" : title);
        Calendar s = cal(AppUtils.isEmpty(occurrenceDate) ? start : occurrenceDate);
        if (s != null) b.append('\n').append(new java.text.SimpleDateFormat(isAllDay() ? AppUtils.dateDisplayFormat : AppUtils.dateTimeFormat, Locale.getDefault()).format(s.getTime()));
        if (!AppUtils.isEmpty(location)) b.append('\n').append(location);
        if (isRecurring()) b.append('\n').append(getRecurrenceDescription(c));
        if (!AppUtils.isEmpty(body)) b.append("\n\n").append(body);
        return b.toString();
    }
    public String buildDisplayText(Context c, String occurrenceDate, boolean forEdit) { return toDisplayText(c, occurrenceDate, forEdit); }

    // ---------------------------------------------------------------- database

    public boolean load(TaskDatabase db, boolean keep, String occurrenceDate, String x, ItemDetails d) {
        // With an occurrence date the database is asked for that occurrence; a null result leaves
        // this object unchanged and returns false.
        EventData e = AppUtils.isEmpty(occurrenceDate) ? db.getEvent(rowId, keep) : db.getEvent(rowId, occurrenceDate, keep);
        if (e == null) return false;
        // copyFrom overwrites every field, rowId included, with the loaded values.
        copyFrom(e);
        if (d != null) { d.rowId = rowId; d.title = title; }
        return true;
    }
    /** The event screen's delete (its confirmed Delete runs this in EventDeleteThread): the event, or the occurrence on that date. */
    public boolean deleteEventOrOccurrence(TaskDatabase db, boolean occurrence, String occurrenceDate, Handler h, ItemDetails d) { return delete(db, occurrence, occurrenceDate, null, d); }
    /** Deletes this event, or only one occurrence of it (kept as a deleted exception row). */
    public boolean delete(TaskDatabase db, boolean occurrenceOnly, String occurrenceDate, String x, ItemDetails d) {
        // An occurrence already kept as its own row (an exception) is itself marked deleted.
        if (occurrenceOnly && isException()) { reminderSet = "DeletedRecurring"; return db.updateEvent(rowId, this, true, d); }
        if (occurrenceOnly && isRecurring() && !AppUtils.isEmpty(occurrenceDate)) {
            EventData ex = new EventData();
            // The exception copies the master, then gets fresh ids, no pattern, parentId pointing
            // at the master and the occurrence key it hides.
            ex.copyFrom(this); ex.clearIds(); ex.clearRecurrence(); ex.parentId = rowId; ex.originalDate = occurrenceDate;
            ex.reminderSet = "DeletedRecurring";
            return db.insertEvent(ex) > 0;
        }
        // Any other case deletes this row from the events table.
        return db.deleteItem("events", rowId, false, d);
    }
    public boolean deleteItem(TaskDatabase db, boolean occurrenceOnly, String occurrenceDate, String x, ItemDetails d) { return delete(db, occurrenceOnly, occurrenceDate, x, d); }

    void copyFrom(EventData e) {
        // Copies every non-static field declared in EventData, private allDayEvent included. Each
        // is a String or a primitive, so the copy shares no mutable state.
        for (java.lang.reflect.Field f : EventData.class.getDeclaredFields()) {
            if (java.lang.reflect.Modifier.isStatic(f.getModifiers())) continue;
            // A field that cannot be accessed is logged and skipped; the others are still copied.
            try { f.setAccessible(true); f.set(this, f.get(e)); } catch (IllegalAccessException ex) { Logger.log("EventData copy " + f.getName()); }
        }
    }
}
