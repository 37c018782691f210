/*
 * Mutable record of one sync run against a host: its connection details, timing and outcome, plus
 * per-kind counts of updated, created and deleted items. Fields are public and written directly,
 * for example by SyncMessageHandler, which sets status, message, end and flag before storing the
 * record. reset returns the fields to starting values so one instance can be reused for the next
 * run. logDetails dumps most fields when logging is on.
 */
package com.talvevo.vcorganizer;

public class AutoSyncHostRecord {

    /**
     * Row id of the stored record; the field starts at 0, but reset sets it to -1.
     */
    public long rowId;
    public String mode;
    public String start;
    public String end;
    public String hostname;
    public String address;
    public String password;
    public String syncTime;
    public String summary;
    /**
     * One-letter outcome code: SyncMessageHandler writes "S" on success, "F" on failure and "A"
     * when a sync is aborted.
     */
    public String status;
    public String message;
    /**
     * Starts at -1; SyncMessageHandler sets it to 1 when it records an outcome.
     */
    public int flag = -1;
    public int taskUpdates = 0;
    public int taskCreates = 0;
    public int taskDeletes = 0;
    public int noteUpdates = 0;
    public int noteCreates = 0;
    public int noteDeletes = 0;
    public int eventUpdates = 0;
    public int eventCreates = 0;
    public int eventDeletes = 0;
    public int contactUpdates = 0;
    public int contactCreates = 0;
    public int contactDeletes = 0;

    public int categoryUpdates = 0;
    public int categoryCreates = 0;
    public int categoryDeletes = 0;

    public boolean selected = false;


    /**
     * Restores the same values the field initializers give, except that rowId becomes -1 instead
     * of 0 and the String fields become empty strings instead of null.
     */
    public void reset() {
        rowId = -1;
        mode = "";
        start = "";
        end = "";
        hostname = "";
        address = "";
        password = "";
        syncTime = "";
        summary = "";
        status = "";
        message = "";
        flag = -1;
        taskUpdates = 0;
        taskCreates = 0;
        taskDeletes = 0;
        noteUpdates = 0;
        noteCreates = 0;
        noteDeletes = 0;
        eventUpdates = 0;
        eventCreates = 0;
        eventDeletes = 0;
        contactUpdates = 0;
        contactCreates = 0;
        contactDeletes = 0;
        categoryUpdates = 0;
        categoryCreates = 0;
        categoryDeletes = 0;
        selected = false;
    }

    /**
     * Builds one newline-separated "name:value" text only when logging is enabled, so no
     * concatenation happens otherwise; password, syncTime, summary and selected are left out.
     */
    public void logDetails() {
        if (Logger.isEnabled()) {
            String sync_record_details = "";

            sync_record_details += "rowId:" + rowId + "\n";
            sync_record_details += "hostname:" + hostname + "\n";
            sync_record_details += "address:" + address + "\n";
            sync_record_details += "status:" + status + "\n";
            sync_record_details += "message:" + message + "\n";
            sync_record_details += "mode:" + mode + "\n";
            sync_record_details += "start:" + start + "\n";
            sync_record_details += "end:" + end + "\n";
            sync_record_details += "flag:" + flag + "\n";
            sync_record_details += "task_update:" + taskUpdates + "\n";
            sync_record_details += "task_create:" + taskCreates + "\n";
            sync_record_details += "task_delete:" + taskDeletes + "\n";
            sync_record_details += "note_update:" + noteUpdates + "\n";
            sync_record_details += "note_create:" + noteCreates + "\n";
            sync_record_details += "note_delete:" + noteDeletes + "\n";
            sync_record_details += "event_update:" + eventUpdates + "\n";
            sync_record_details += "event_create:" + eventCreates + "\n";
            sync_record_details += "event_delete:" + eventDeletes + "\n";
            sync_record_details += "contact_update:" + contactUpdates + "\n";
            sync_record_details += "contact_create:" + contactCreates + "\n";
            sync_record_details += "contact_delete:" + contactDeletes + "\n";
            sync_record_details += "category_update:" + categoryUpdates + "\n";
            sync_record_details += "category_create:" + categoryCreates + "\n";
            sync_record_details += "category_delete:" + categoryDeletes + "\n";
            Logger.log(sync_record_details);
        }
    }
}
