package com.talvevo.vcorganizer;

public class ItemDetails {

    /**
     * A default of -1 on rowId, reminderTime, repeatType, dueTime and recurrence marks the value
     * as unset. Category and status default to 0.
     */
    public long rowId = -1;
    public int category = 0;
    public String title;
    public String body;
    public String location = null;
    public String icon = null;
    public int importance;
    public boolean done = false;
    public boolean archived = false;
    public int status = 0;
    public String folder = null;
    public long reminderTime = -1;
    public int repeatType = -1;
    public long dueTime = -1;
    public int recurrence = -1;
    /** The item a new row is created from, to be linked to it; -1 for none. */
    public long linkParentId = -1;
    public int linkParentType = -1;

    public String color = null;

    ItemAttachments sensitivityTag = null;
    public AttachSyncEntity priorityLevel = null;

    public String sourceUrl = null;
    public boolean selected = false;

    // The outcome of a sync write: resultCode below 0 with a message on failure.
    public int resultCode = 0;
    public String message = null;
    public int mode = 0;
    public int itemType = 0;
    public boolean fromSync = false;
    public String guid = null;
}
