/*
 * Holds one entry of a sync batch. The short constructor passes -1 as folderRowId; the full one
 * also copies xml into title and sets deleteFlag exactly when actionType is 1. itemRowId,
 * lastModTime, name and processed are left for callers to fill.
 */
package com.talvevo.vcorganizer;

/** One item of a desktop sync batch: action (0 update, 1 delete, 2 category), row, entry id and time. */
public class SyncItem {
    public int actionType;
    public long rowId;
    public String xml;
    public String lastModified;
    public long itemRowId = -1L;
    public String lastModTime;
    public long folderRowId = -1L;
    public String name;
    public String title;
    public boolean deleteFlag;
    public boolean processed;

    public SyncItem(int actionType, long rowId, String xml, String lastModified) {
        this(actionType, rowId, xml, lastModified, -1L);
    }

    public SyncItem(int actionType, long rowId, String xml, String lastModified, long folderRowId) {
        this.actionType = actionType; this.rowId = rowId; this.xml = xml; this.lastModified = lastModified;
        this.folderRowId = folderRowId; this.title = xml; this.deleteFlag = actionType == 1;
    }
}
