/*
 * Collects statistics for one sync run and, for each item type, the smallest last-modified string
 * seen. markStart and markEnd stamp the run's times, callers raise the public counters, and
 * updateLastModified keeps per type the earliest non-empty value passed in. getSummary builds a
 * text report from the times and the nonzero counters, then logs and returns it. getLastModified
 * hands back the stored value or a fallback, with item types as ints: 1 notes, 2 tasks, 3
 * contacts, 4 events and 7 categories.
 */
package com.talvevo.vcorganizer;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Displays and logs summary of synchronisation process.
 */
public class SyncSummary {
    
    /**
     * Null until updateLastModified receives a non-empty value for the type; getLastModified
     * treats null as unset.
     */
    String lastModifiedNotes = null;
    String lastModifiedContacts = null;
    String lastModifiedTasks = null;
    String lastModifiedEvents = null;
    String lastModifiedCategories = null;

    /**
     * Counters start at zero and are only read here: hasChanges adds them up, and getSummary
     * prints those above zero.
     */
    public int notesUpdated = 0;
    public int notesAdded = 0;
    public int notesDeleted = 0;
    public int notesConflict = 0;

    public int tasksUpdated = 0;
    public int tasksAdded = 0;
    public int tasksDeleted = 0;
    public int tasksConflict = 0;

    public int eventsUpdated = 0;
    public int eventsAdded = 0;
    public int eventsDeleted = 0;
    public int eventsConflict = 0;

    public int contactsUpdated = 0;
    public int contactsAdded = 0;
    public int contactsDeleted = 0;
    public int contactsConflict = 0;

    public int categoriesUpdated = 0;
    public int categoriesAdded = 0;
    public int categoriesDeleted = 0;
    /**
     * filesSent is neither summed by hasChanges nor printed by getSummary; eventsSkipped is summed
     * but not printed.
     */
    public int filesReceived = 0;
    public int filesSent = 0;
    public int eventsSkipped = 0;
    
    /**
     * Both stay null until markStart and markEnd run; getSummary uses endTime in place of a
     * missing startTime.
     */
    public Calendar startTime = null;
    public Calendar endTime = null;

    /**
     * @return the stored last modified value of the item type, or defLmt if none
     */
    public String getLastModified(int itemType0, String defLmt) {

        // Any type other than 1, 2, 3, 4 or 7, and any type with nothing stored, falls through to
        // defLmt: getLastModified(5, "x") returns "x".
        switch (itemType0) {
            case 1:
                if (lastModifiedNotes != null) return lastModifiedNotes;
                break;
            case 2:
                if (lastModifiedTasks != null)  return lastModifiedTasks;
                break;
            case 3:
                if (lastModifiedContacts != null) return lastModifiedContacts;
                break;
            case 4:
                if (lastModifiedEvents != null) return lastModifiedEvents;
                break;
            case 7:
                if (lastModifiedCategories != null) return lastModifiedCategories;
                break;
        }
        return defLmt;
    }

    public void markStart() {
        startTime = Calendar.getInstance();
    }
    
    public void markEnd() {
        endTime = Calendar.getInstance();
    }

    public void updateLastModified(int nItemType0, String sLmt) {

        try {

            // Logged before the empty check, so empty values also appear in the log.
            Logger.log("updateLmt itemType/lmt:" + nItemType0 + "/" + sLmt);

            // A null or empty value never replaces a stored one.
            if (AppUtils.isNullOrEmpty(sLmt)) return;

            // store the smallest modified date

            switch (nItemType0) {
                // The first value for a type is stored as is. Later ones replace it only when
                // String.compareTo puts them earlier, which compares character by character: "10"
                // wins over "9" because '1' < '9', and "abc" wins over "abd". Unknown types are
                // ignored.
                case 1:
                    if (lastModifiedNotes == null) {
                        lastModifiedNotes = sLmt;
                    } else {
                        if (sLmt.compareTo(lastModifiedNotes) < 0) lastModifiedNotes = sLmt;
                    }
                    break;
                case 2:
                    if (lastModifiedTasks == null) {
                        lastModifiedTasks = sLmt;
                    } else {
                        if (sLmt.compareTo(lastModifiedTasks) < 0) lastModifiedTasks = sLmt;
                    }
                    break;
                case 3:
                    if (lastModifiedContacts == null) {
                        lastModifiedContacts = sLmt;
                    } else {
                        if (sLmt.compareTo(lastModifiedContacts) < 0) lastModifiedContacts = sLmt;
                    }
                    break;
                case 4:
                    if (lastModifiedEvents == null) {
                        lastModifiedEvents = sLmt;
                    } else {
                        if (sLmt.compareTo(lastModifiedEvents) < 0) lastModifiedEvents = sLmt;
                    }
                    break;
                case 7:
                    if (lastModifiedCategories == null) {
                        lastModifiedCategories = sLmt;
                    } else {
                        if (sLmt.compareTo(lastModifiedCategories) < 0) lastModifiedCategories = sLmt;
                    }
                    break;
            }
        } catch (Exception eu) {
            // On an exception the stored values stay as they were.
            Logger.log("updateLmt Error:" + eu.getMessage());
        }
    }

    /**
     * @return true if has at least one item recorded as having changed, otherwise false
     */
    public boolean hasChanges() {
        
        // Every counter except filesSent is summed, including the conflict counters and
        // eventsSkipped, so a run with only 2 skipped events returns true.
        int nChanges = 0;

        nChanges += notesUpdated;
        nChanges += notesAdded;
        nChanges += notesDeleted;
        nChanges += notesConflict;

        nChanges += tasksUpdated;
        nChanges += tasksAdded;
        nChanges += tasksDeleted;
        nChanges += tasksConflict;

        nChanges += eventsUpdated;
        nChanges += eventsAdded;
        nChanges += eventsDeleted;
        nChanges += eventsConflict;

        nChanges += contactsUpdated;
        nChanges += contactsAdded;
        nChanges += contactsDeleted;
        nChanges += contactsConflict;

        nChanges += categoriesUpdated;
        nChanges += categoriesAdded;
        nChanges += categoriesDeleted;
        nChanges += filesReceived;
        nChanges += eventsSkipped;

        return (nChanges > 0);
    }

    /** @return the updated changes in a string layout
     */
    public String getSummary() {
    
        // The pattern comes from AppUtils.dateTimeFormat and is applied in the default locale.
        SimpleDateFormat dateTimeformat = new SimpleDateFormat(AppUtils.dateTimeFormat);
        
        // If markStart was never called, the end time stands in, so Start and End show the same
        // time. markEnd must run before this, since endTime is formatted directly.
        String sInfo = "Start:" + dateTimeformat.format((startTime != null ? startTime : endTime).getTime());
        sInfo += "\nEnd  :" + dateTimeformat.format(endTime.getTime()) + "\n";


        // Only nonzero counters get a line: notesAdded 3 and tasksDeleted 1 give "Notes Created:
        // 3" and "Tasks Deleted: 1". notesConflict, tasksConflict or eventsSkipped alone make this
        // true but add no line, leaving only the blank line.
        if (hasChanges()) {
            if (notesAdded > 0) sInfo += "Notes Created: " + notesAdded + "\n";
            if (notesUpdated > 0) sInfo += "Notes Updated: " + notesUpdated + "\n";
            if (notesDeleted > 0) sInfo += "Notes Deleted: " + notesDeleted + "\n";

            if (tasksAdded > 0) sInfo += "Tasks Created: " + tasksAdded + "\n";
            if (tasksUpdated > 0) sInfo += "Tasks Updated: " + tasksUpdated + "\n";
            if (tasksDeleted > 0) sInfo += "Tasks Deleted: " + tasksDeleted + "\n";

            if (eventsAdded > 0) sInfo += "Events Created: " + eventsAdded + "\n";
            if (eventsUpdated > 0) sInfo += "Events Updated: " + eventsUpdated + "\n";
            if (eventsDeleted > 0) sInfo += "Events Deleted: " + eventsDeleted + "\n";
            if (eventsConflict > 0) sInfo += "Events With Conflict: " + eventsConflict + "\n";

            if (contactsAdded > 0) sInfo += "Contacts Created: " + contactsAdded + "\n";
            if (contactsUpdated > 0) sInfo += "Contacts Updated: " + contactsUpdated + "\n";
            if (contactsDeleted > 0) sInfo += "Contacts Deleted: " + contactsDeleted + "\n";
            if (contactsConflict > 0) sInfo += "Contacts With Conflict: " + contactsConflict + "\n";

            if (categoriesAdded > 0) sInfo += "Categories Created: " + categoriesAdded + "\n";
            if (categoriesUpdated > 0) sInfo += "Categories Updated: " + categoriesUpdated + "\n";
            if (categoriesDeleted > 0) sInfo += "Categories Deleted: " + categoriesDeleted + "\n";
            if (filesReceived > 0) sInfo += "File(s) Received: " + filesReceived + "\n";

            sInfo += "\n";

        } else {
            // Reached when every summed counter is zero.
            sInfo += "No Items were Modified on Mobile\n\n";
        }
        
        // The report is logged every time it is built, before it is returned.
        Logger.log(sInfo);
        return sInfo;
    }
}
