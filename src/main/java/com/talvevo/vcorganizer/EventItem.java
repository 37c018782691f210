/*
 * Holds one organizer item, whose itemType selects event, task, contact or note, with its dates
 * kept as strings. The item also turns the text values it receives into flags and numeric codes.
 * The long constructor parses the recurring, complete, all-day and reminder flags and the
 * ol-prefixed importance name. setBusyStatus and setReminderMinutes do the same for fields set
 * later. Category-based values (storedId, dataKey, displayName) are looked up through
 * CategoryColors on first request and cached in fields that hold -1 or null until then. clearCache
 * resets those fields, so the next getter call looks them up again.
 */
package com.talvevo.vcorganizer;

import android.content.Context;

public class EventItem {

    /**
     * Chooses the category data type in loadStore: 0 events, 1 tasks, 2 contacts, 3 notes; any
     * other value looks up an empty type.
     */
    private int itemType = 0;
    private boolean complete = false;
    private boolean allDay = false;
    private String subject = "";
    private String categories = "";
    private String body = "";
    private String startDateTime = "";
    private String endDateTime = "";
    /**
     * 0 low, 1 normal, 2 high, as parsed by the constructor and named back by getImportanceName.
     */
    private int importance = 1;
    private boolean reminderSet = false;
    private String folderPath = "";
    private long entryId = -1;
    private String recurrenceRule = "";
    private String attendees = "";
    public int sortOrder = 0;
    /**
     * Cached colour id from loadStore; -1 means not yet looked up, and clearCache sets it back to
     * -1.
     */
    int storedId = -1;
    /**
     * Cached default colour for the display name, filled by getDataKey; -1 means not yet computed.
     */
    int dataKey = -1;
    public long rowId = -1;
    public boolean recurring = false;
    long version = -1;
    public long startTime;
    public long endTime;
    /**
     * Code set by setBusyStatus: 0 default, 1 free, 2 out of office, 3 tentative, 100 "birthday",
     * 101 "anni".
     */
    private int busyStatus = 0;
    /**
     * Null until getDisplayName runs; after that it holds the lookup result or "", so the lookup
     * happens once.
     */
    private String displayName = null;
    public String title = null;
    CategoryColor calendarSource = null;
    public long lastModified = 0;
    public int alarmMinutes = -1;
    public boolean selected = false;
    public String detail = null;
    public boolean pending = false;
    public boolean flagged;
    /**
     * Reset to -2 by clearCache together with the other cached values.
     */
    private int cachedStatus = -2;
    public long cachedTime = -1;
    public int position = -1;
    /**
     * Filled by CalendarEventHelper when it loads the item: the folder, whether it has links and
     * attachments, its icon and default picture, its share mode and rights, its recurrence state
     * (0 single, 1 recurring, 2 an exception of a series) and, for an occurrence, its series row.
     */
    public long folderRowId = -1;
    public boolean hasLinks = false;
    public boolean hasAttachments = false;
    public String icon = null;
    public String picturePath = null;
    public int shareMode = 0;
    public boolean shareReadWrite = false;
    public int recurrenceState = 0;
    public boolean isOccurrence = false;
    public long parentRowId = -1;
    /**
     * The task list a task belongs to; -1 for other items.
     */
    public long taskListRowId = -1;
    /**
     * A device-calendar (provider) event's id and calendar colour; -1 for the organizer's own items.
     */
    public long androidEventId = -1;
    public int androidColor = 0;
    /**
     * For an occurrence: the series' original start, end and occurrence date, in the event's own
     * time zone.
     */
    private String originalStart = null;
    private String originalEnd = null;
    private String originalDate = null;

    public EventItem() {

    }

    /**
     * A null flag string makes its compareTo or indexOf throw; the matching catch then leaves that
     * flag false instead of failing the whole construction.
     */
    public EventItem(long pEntryId, String pStartDateTime, String pEndDateTime, String pRecurrenceRule, String pAllDay, int pItemType, String pImportance, String pReminderSet, String pTaskStatus, String pAttendees, String pCategories) {
        startDateTime = pStartDateTime;
        endDateTime = pEndDateTime;
        entryId = pEntryId;
        // The first argument is the item's row, which the screens read as rowId.
        rowId = pEntryId;
        recurrenceRule = pRecurrenceRule;
        // The title is also the display title that the month views and the web calendar read.
        title = pRecurrenceRule;
        attendees = pAttendees;
        try {
            // The literal "[R]" anywhere in the categories text marks the item as recurring, e.g.
            // "Work [R]" gives true.
            if (pCategories.indexOf("[R]") >= 0)
                recurring = true;
            else
                recurring = false;
        } catch (Exception exRec) {
            recurring = false;
        }
        try {
            // Either status form counts as complete; any other value leaves complete at its
            // default false.
            if ((pTaskStatus.compareTo("olTaskComplete") == 0) || (pTaskStatus.compareTo("1") == 0))
                complete = true;
        } catch (Exception e) {
            complete = false;
        }
        try {
            // The match is exact and case-sensitive, so "true" or "TRUE" give false.
            if (pAllDay.compareTo("True") == 0)
                allDay = true;
            else
                allDay = false;
        } catch (Exception ex1) {
            allDay = false;
        }
        itemType = pItemType;
        try {
            if (pReminderSet.compareTo("True") == 0)
                reminderSet = true;
            else
                reminderSet = false;
        } catch (Exception e) {
            reminderSet = false;
        }
        // A null or normal name gives 1, high gives 2 and low gives 0; an unrecognised name keeps
        // the field's default of 1.
        if ((pImportance == null) || ("olImportanceNormal".compareTo(pImportance) == 0)) {
            importance = 1;
        } else if ("olImportanceHigh".compareTo(pImportance) == 0) {
            importance = 2;
        } else if ("olImportanceLow".compareTo(pImportance) == 0) {
            importance = 0;
        }
    }

    /**
     * Runs its lookup only while storedId is -1, so repeated getStoredId calls reuse the first
     * result.
     */
    private void loadStore(Context context) {
        if (storedId == -1) {
            String data_type = "";
            if (itemType == 0)
                data_type = "events";
            else if (itemType == 1)
                data_type = "tasks";
            else if (itemType == 2)
                data_type = "contacts";
            else if (itemType == 3)
                data_type = "notes";

            calendarSource = CategoryColors.findItemCategory(context, data_type, getEntryId());
            // An item without a category is resolved by the empty name rather than skipped.
            storedId = CategoryColors.getDefaultColorByName(calendarSource == null ? "" : calendarSource.getText());
        }
    }

    public int getBusyStatus() {
        return busyStatus;
    }

    /**
     * The lookup uses itemType and entryId; a null answer is stored as "", which also stops later
     * lookups.
     */
    public String getDisplayName(Context context) {
        if (displayName == null) {
            displayName = CategoryColors.getItemCategoryNameByType(context, itemType, entryId);
            if (displayName == null)
                displayName = "";
        }
        return displayName;
    }

    /**
     * Copies the stored fields and the three caches, so the copy needs no new lookups. Subject,
     * body, categories, title, startTime, endTime, alarmMinutes and cachedStatus are not copied.
     */
    public void copyFrom(EventItem item) {
        itemType = item.getItemType();
        complete = item.isComplete();
        allDay = item.allDay;
        startDateTime = item.getStartDateTime();
        endDateTime = item.getEndDateTime();
        importance = item.getImportance();
        reminderSet = item.isReminderSet();
        entryId = item.getEntryId();
        recurrenceRule = item.getRecurrenceRule();
        attendees = item.getAttendees();
        recurring = item.isRecurring();
        storedId = item.storedId;
        dataKey = item.dataKey;
        rowId = item.rowId;
        displayName = item.displayName;
        folderPath = item.folderPath;
        version = item.version;
        busyStatus = item.busyStatus;
    }

    public void setBusyStatus(String pBusyStatus) {
        try {
            // A null or empty status, an unknown name, or any exception all give 0.
            if (!AppUtils.isNullOrEmpty(pBusyStatus)) {
                if (pBusyStatus.compareTo("olTentative") == 0)
                    busyStatus = 3;
                else if (pBusyStatus.compareTo("olFree") == 0)
                    busyStatus = 1;
                else if (pBusyStatus.compareTo("olOutOfOffice") == 0)
                    busyStatus = 2;
                else if (pBusyStatus.compareTo("anni") == 0)
                    busyStatus = 101;
                else if (pBusyStatus.compareTo("birthday") == 0)
                    busyStatus = 100;
                else
                    busyStatus = 0;
            } else {
                busyStatus = 0;
            }
        } catch (Exception ex) {
            busyStatus = 0;
        }
    }

    /**
     * Computing this also fills displayName, because the colour is derived from the display name.
     */
    public int getDataKey(Context context) {
        if (dataKey == -1) {
            dataKey = CategoryColors.getDefaultColor(getDisplayName(context));
        }
        return dataKey;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    public int getStoredId(Context context) {
        loadStore(context);
        return storedId;
    }

    /**
     * Call after changing an item's category or type so that the getters re-read the new values.
     */
    public void clearCache() {
        storedId = -1;
        dataKey = -1;
        displayName = null;
        cachedStatus = -2;
    }

    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    /**
     * Mirrors the constructor's mapping; a value outside 0 to 2 yields the normal name.
     */
    public String getImportanceName() {
        String strResult = "olImportanceNormal";
        switch (importance) {
            case 0:
                strResult = "olImportanceLow";
                break;
            case 1:
                strResult = "olImportanceNormal";
                break;
            case 2:
                strResult = "olImportanceHigh";
                break;
        }
        return strResult;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getAllDayText() {
        // An item is only all-day when both start and end fall at midnight
        try {
            // Characters 8 to 11 of each date string must be "0000"; for example a start whose
            // characters there are "0930" gives "False" even when allDay is set.
            if (startDateTime.substring(8, 12).compareTo("0000") != 0 || endDateTime.substring(8, 12).compareTo("0000") != 0)
                return "False";
        } catch (Exception ex) {
        }
        if (allDay) {
            return "True";
        } else {
            return "False";
        }
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public boolean isRecurring() {
        return recurring;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public boolean isComplete() {
        return complete;
    }

    public int getImportance() {
        return importance;
    }

    public boolean isReminderSet() {
        return reminderSet;
    }

    /**
     * Goes through getAllDayText, so the midnight check applies here but not to the raw allDay
     * field.
     */
    public boolean isAllDay() {
        return AppUtils.parseBoolean(getAllDayText());
    }

    /**
     * Returns 0 for all-day and 1 otherwise, reading the raw flag without the midnight check.
     */
    public int getAllDayValue() {
        if (allDay) {
            return 0;
        } else {
            return 1;
        }
    }

    public int getItemType() {
        return itemType;
    }

    public String getRecurrenceRule() {
        // Null is returned as "", which getSubject also relies on.
        if (recurrenceRule == null)
            return "";
        else {
            return recurrenceRule;
        }
    }

    public String getAttendees() {
        return attendees;
    }

    public String getBody() {
        return body;
    }

    public String getStartDateTime() {
        return startDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }

    /** The title: every caller passes it as the constructor's fourth argument, kept as recurrenceRule. */
    public String getSubject() {
        return getRecurrenceRule();
    }

    public String getCategories() {
        return categories;
    }

    public long getEntryId() {
        return entryId;
    }

    public void setOriginalStart(String originalStart) {
        this.originalStart = originalStart;
    }

    public void setOriginalEnd(String originalEnd) {
        this.originalEnd = originalEnd;
    }

    public void setOriginalDate(String originalDate) {
        this.originalDate = originalDate;
    }

    public String getOriginalDate() {
        return originalDate;
    }

    /**
     * An empty or unparsable value leaves the alarm unset (-1).
     */
    public void setReminderMinutes(String minutes) {
        try {
            alarmMinutes = Integer.parseInt(minutes);
        } catch (Exception e) {
            alarmMinutes = -1;
        }
    }
}
