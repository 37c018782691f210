/*
 * Every SQLite access goes through sdb(), which reopens the connection shared per application
 * whenever this instance's handle is missing or closed. Query methods hand their SQL to runQuery,
 * which remembers it for refresh, closes the previous result and stands the new one on its first
 * row for the typed getters. Item writes pass through newRow, updateValues, deleteById and
 * deleteItem, which also keep reminder rows, category colours, widget flags and deleted_items in
 * step. Reminders are gathered into a buffer, rewritten by finishNotificationBuffer and then armed
 * by scheduleReminders. Most public names are aliases that forward to one implementation.
 */
package com.talvevo.vcorganizer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.provider.CalendarContract;
import android.provider.CallLog;

import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.Buddy;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.MessageInfo;
import com.talvevo.vcorganizer.messaging.SharedUser;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

/**
 * The app's data store: the "vc_office_data" SQLite database opened through OfficeDatabaseHelper,
 * plus one current cursor that the list screens walk through. Settings live in the "properties"
 * table as (name, section, value) rows.
 */
public class TaskDatabase {

    public static Uri calendarsUri = CalendarContract.Calendars.CONTENT_URI;

    /**
     * One OfficeDatabaseHelper per application context, guarded by the static synchronized
     * openShared and closeShared. Weak keys let the entry of an application context that nothing
     * references any more drop away, so a new application gets a helper and connection of its own.
     */
    private static final java.util.WeakHashMap<Context, OfficeDatabaseHelper> helpers = new java.util.WeakHashMap<Context, OfficeDatabaseHelper>();

    /**
     * Holds the application context, or ctx itself when that has none; mContext, filters and
     * database are set to the same object, so code reading any of these four names gets one
     * context.
     */
    public Context context;
    public Context mContext;
    public Context filters;
    public Context database;
    /**
     * This instance's handle on the shared connection. sdb() refills it when it is null or closed,
     * and close() only drops the reference, so other instances keep using the connection.
     */
    public SQLiteDatabase db;
    /**
     * The current result that the list screens walk with moveToNext and the getters. setCursor
     * owns it: a replaced cursor is closed, so a caller must not keep reading an old Cursor object
     * after the next query.
     */
    protected Cursor cursor;
    private Cursor syncCursor;
    private int offset = 0;
    private String currentTable = "notes";
    private String restoreTable;

    public String ipAddresses = "";
    public String hostAddress = "127.0.0.1";
    public long accountId = -1L;
    public int colorScheme = 0;
    /**
     * Points back at this same instance, set in the constructor, so code that reaches settings
     * through a config field reads and writes this store.
     */
    public TaskDatabase config;
    public String creationDate;

    public int contactAdds, contactUpdates, eventAdds, eventUpdates, noteAdds, noteUpdates, taskAdds, taskUpdates;
    /**
     * Insert methods bump their *AddedCount on every call, update methods bump *UpdatedCount only
     * when a row was changed. Nothing in this class resets these counters, so a caller that wants
     * one run's numbers zeroes them before it starts.
     */
    public int contactsAddedCount, contactsUpdatedCount, eventsAddedCount, eventsUpdatedCount;
    public int notesAddedCount, notesUpdatedCount, tasksAddedCount, tasksUpdatedCount;
    public int importedEventAdds, importedEventUpdates, importedEventDeletes;
    /**
     * createdCount and updatedCount rise in insertContact and updateContact, deletedCount with
     * each successful deleteItem; importContacts and importEvents overwrite createdCount and
     * updatedCount with their own totals.
     */
    public int createdCount, updatedCount, deletedCount;
    public int importCreatedCount, importUpdatedCount, importDeletedCount;
    public ArrayList<EventData> unSyncEventList = new ArrayList<EventData>();
    public ArrayList<ItemEntity> unSyncNoteList = new ArrayList<ItemEntity>();
    public ArrayList<TaskItem> unSyncTaskList = new ArrayList<TaskItem>();

    /**
     * No database is opened here; the first sdb() call opens it. Holding the application context
     * rather than an activity lets the store outlive the screen that created it.
     */
    public TaskDatabase(Context ctx) {
        this.context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // The aliases are filled from the already chosen context, so they never hold the activity
        // that was passed in when an application context exists.
        this.mContext = this.context;
        this.filters = this.context;
        this.database = this.context;
        this.config = this;
    }

    // ---------------------------------------------------------------- connection

    /** One connection per application: a new application (as each test starts one) opens its own file. */
    static synchronized SQLiteDatabase openShared(Context c) {
        Context app = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        // The helper is looked up by the application context, not by the caller's context, so
        // every activity and service of one app reaches the same helper; its getWritableDatabase
        // returns the connection it already opened.
        OfficeDatabaseHelper h = helpers.get(app);
        // The first call for an application creates and caches the helper; later calls reuse it
        // until closeShared clears the map.
        if (h == null) { h = new OfficeDatabaseHelper(app); helpers.put(app, h); }
        return h.getWritableDatabase();
    }

    /** Closes the shared connection, so the next open reads the file again. */
    public static synchronized void closeShared() {
        // Closes every cached helper and with it the connection it opened. Instances still holding
        // that connection see it closed, and their next sdb() call opens a fresh one through
        // openShared.
        for (OfficeDatabaseHelper h : helpers.values()) h.close();
        helpers.clear();
    }

    protected SQLiteDatabase sdb() {
        // The connection is opened lazily: a null or closed handle, for example after closeShared,
        // is replaced on the next access, so no caller has to open the database first.
        if (db == null || !db.isOpen()) db = openShared(context);
        return db;
    }

    /**
     * open and its aliases only make sure the connection exists; they run no query and leave the
     * current cursor alone.
     */
    public TaskDatabase open() { sdb(); return this; }
    public TaskDatabase openDatabase() { return open(); }
    public TaskDatabase openDb() { return open(); }
    public void load() { open(); }
    /**
     * The current result is dropped before reopening, so getString and the other getters return
     * null or 0 until a new query runs.
     */
    public void reload() { closeCursor(); open(); }

    /**
     * Closes only this instance's cursors and forgets its handle; the shared connection stays open
     * for other instances and is picked up again by the next sdb() call.
     */
    public void close() { closeCursor(); if (syncCursor != null) syncCursor.close(); syncCursor = null; db = null; }
    public void closeDatabase() { close(); }
    public void closeDb() { close(); }
    public void closeAll() { close(); }
    public void release() { close(); }
    public Context getContext() { return context; }

    public void beginTransaction() { sdb().beginTransaction(); }
    /**
     * There is no rollback path: any open transaction is marked successful before it ends, so
     * everything done since beginTransaction is committed. With no transaction open the call does
     * nothing.
     */
    public void endTransaction() {
        SQLiteDatabase d = sdb();
        if (d.inTransaction()) { d.setTransactionSuccessful(); d.endTransaction(); }
    }
    /**
     * Ends a transaction only when this instance already holds a handle and the connection is
     * inside one; with db null it does nothing.
     */
    public void commit() { if (db != null && db.inTransaction()) endTransaction(); }
    public void flush() { commit(); }
    public void saveChanges() { commit(); }
    public void vacuum() { sdb().execSQL("VACUUM"); }

    // ---------------------------------------------------------------- current cursor

    protected void setCursor(Cursor c) {
        // The old cursor is closed unless the same object is passed again. The new one is moved to
        // its first row; a null cursor leaves no result, and every getter then returns its
        // default.
        if (cursor != null && cursor != c) cursor.close();
        cursor = c;
        if (cursor != null) cursor.moveToFirst();
    }

    /**
     * Returns a cursor the caller owns and must close. Unlike runQuery it leaves the current
     * cursor alone, so helper lookups made while a list is being walked do not move or close the
     * row being read.
     */
    protected Cursor rawQuery(String sql, String... args) { return sdb().rawQuery(sql, args); }

    protected Cursor selectWhere(String table, String where, String order, String limit, String... args) {
        // Empty where, order and limit are passed as null so SQLite treats them as absent, and no
        // arguments pass null selection args instead of an empty array.
        return sdb().query(table, null, emptyToNull(where), args.length == 0 ? null : args, null, null, emptyToNull(order), emptyToNull(limit));
    }

    /**
     * Blank text counts as absent: a where of ' ' becomes null, so the clause is left out instead
     * of producing 'where ' with nothing after it.
     */
    static String emptyToNull(String s) { return (s == null || s.trim().length() == 0) ? null : s; }

    public void closeCursor() { if (cursor != null) cursor.close(); cursor = null; }
    public void cursorClose() { closeCursor(); }
    /** A display query is done: its rows stay for the list, read from the first one. */
    public void finishQuery() { moveToFirst(); }
    public void endSelection() { moveToFirst(); }

    /**
     * The cursor methods tolerate a missing result: with no cursor they report false, -1 or 0
     * rather than throwing.
     */
    public boolean moveToFirst() { return cursor != null && cursor.moveToFirst(); }
    public boolean moveToNext() { return cursor != null && cursor.moveToNext(); }
    public boolean moveNext() { return moveToNext(); }
    public boolean moveCursorToNext() { return moveToNext(); }
    public boolean cursorNext() { return moveToNext(); }
    public boolean moveToPosition(int p) { return cursor != null && cursor.moveToPosition(p); }
    public boolean moveTo(int p) { return moveToPosition(p); }
    public boolean moveToRow(int p) { return moveToPosition(p); }
    public int getPosition() { return cursor == null ? -1 : cursor.getPosition(); }
    /**
     * An empty result counts as past the end although a fresh empty cursor stands before its first
     * row, so a loop that runs while !isAfterLast() does not start on zero rows; no cursor counts
     * as past the end too.
     */
    public boolean isAfterLast() { return cursor == null || cursor.isAfterLast() || cursor.getCount() == 0; }
    public boolean isAtEnd() { return isAfterLast(); }
    public boolean isCursorAfterLast() { return isAfterLast(); }
    public boolean isCursorEnd() { return isAfterLast(); }
    public boolean isEof() { return isAfterLast(); }
    public boolean isEnd() { return isAfterLast(); }
    public boolean isEmpty() { return getCount() == 0; }
    /**
     * True only when a result exists and the cursor stands on one of its rows.
     */
    public boolean isItemLoaded() { return cursor != null && !isAfterLast(); }

    public int getCount() { return cursor == null ? 0 : cursor.getCount(); }
    public int getCursorCount() { return getCount(); }
    public int getRowCount() { return getCount(); }
    public int rowCount() { return getCount(); }
    public Integer getRecordCount() { return Integer.valueOf(getCount()); }
    public int getColumnCount() { return cursor == null ? 0 : cursor.getColumnCount(); }
    public String getColumnName(int i) { return cursor == null ? null : cursor.getColumnName(i); }
    public String getColumnValue(int i) { return getString(i); }
    /**
     * The offset is stored and applied at once; a position past the last row leaves the cursor
     * after it, so isAfterLast turns true and the getters return defaults.
     */
    public void setOffset(int o) { offset = o; if (cursor != null) cursor.moveToPosition(o); }
    public void requery() { refresh(); }
    /**
     * Runs the SQL last given to runQuery again, with the same arguments, into a new cursor
     * standing on its first row. Before any runQuery it does nothing; results set through
     * setCursor alone, such as calls or SMS, are not repeated.
     */
    public void refresh() { if (lastSql != null) setCursor(rawQuery(lastSql, lastArgs)); }

    /**
     * Remembered by runQuery for refresh and requery; null until the first runQuery.
     */
    private String lastSql;
    private String[] lastArgs;

    protected void runQuery(String sql, String... args) {
        // The statement is recorded before it runs, so refresh repeats exactly this query with
        // these arguments.
        lastSql = sql; lastArgs = args;
        setCursor(rawQuery(sql, args));
    }

    /**
     * -1 for a column the current result lacks, which valid() turns into the getter's default.
     */
    private int idx(String col) { return cursor == null ? -1 : cursor.getColumnIndex(col); }
    /**
     * A value is read only from a real row and a non-null column: before the first row, after the
     * last, on a missing column or on SQL NULL the getters return null, 0 or 0L instead of
     * throwing.
     */
    private boolean valid(int i) { return i >= 0 && cursor != null && !cursor.isAfterLast() && !cursor.isBeforeFirst() && !cursor.isNull(i); }

    public String getString(String col) { int i = idx(col); return valid(i) ? cursor.getString(i) : null; }
    public String getString(int i) { return valid(i) ? cursor.getString(i) : null; }
    public long getLong(String col) { int i = idx(col); return valid(i) ? cursor.getLong(i) : 0L; }
    public long getLong(int i) { return valid(i) ? cursor.getLong(i) : 0L; }
    public int getInt(String col) { int i = idx(col); return valid(i) ? cursor.getInt(i) : 0; }
    public int getInt(int i) { return valid(i) ? cursor.getInt(i) : 0; }
    public byte[] getBlob(String col) { int i = idx(col); return valid(i) ? cursor.getBlob(i) : null; }

    public String getValue(String c) { return getString(c); }
    public String getText(String c) { return getString(c); }
    public String getField(String c) { return getString(c); }
    public String getFieldValue(String c) { return getString(c); }
    public String getFieldString(String c) { return getString(c); }
    public String getStringValue(String c) { return getString(c); }
    public String getStringField(String c) { return getString(c); }
    public String getStringColumn(String c) { return getString(c); }
    public String getStringByName(String c) { return getString(c); }
    public String getColumnString(String c) { return getString(c); }
    public String getCursorString(String c) { return getString(c); }
    public String getRawString(String c) { return getString(c); }
    public String getItemField(String c) { return getString(c); }
    public long getLongValue(String c) { return getLong(c); }
    /**
     * Like getLong but with the caller's default, so a NULL tasklist_row_id can read as -1 rather
     * than 0.
     */
    public long getLongValue(String c, long def) { int i = idx(c); return valid(i) ? cursor.getLong(i) : def; }
    public long getLongColumn(String c) { return getLong(c); }
    public long getColumnLong(String c) { return getLong(c); }
    public long getLongByName(String c) { return getLong(c); }
    public long getCursorLong(String c) { return getLong(c); }
    public int getIntValue(String c) { return getInt(c); }
    public byte[] getFieldBlob(String c) { return getBlob(c); }
    public String getGuid() { return getString("item_guid"); }
    public String getLinks() { return getString("slinks"); }
    /**
     * FullName comes first, which contact rows carry; when it reads null, title is used, which
     * notes, tasks and events carry.
     */
    public String getCursorDisplayName() { String s = getString("FullName"); return s != null ? s : getString("title"); }

    /** Date column of the current row, read from the column named for the item type. */
    public String getDateString(String col, int itemType) {
        // Only itemType 1 falls back to duedate when col reads null; for any other type a missing
        // or NULL column returns null.
        String v = getString(col);
        if (v == null && itemType == 1) v = getString("duedate");
        return v;
    }

    // ---------------------------------------------------------------- single rows and columns

    public static String nowLmt() {
        // The time is taken in UTC and formatted with Locale.US, so the text is fourteen ASCII
        // digits yyyyMMddHHmmss whatever the device locale; comparing two such strings orders them
        // by time, which the lmtime queries rely on.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return String.format(java.util.Locale.US, "%1$tY%1$tm%1$td%1$tH%1$tM%1$tS", c);
    }

    protected String strCol(String table, long id, String column) {
        // Reads one column of one row by _id through its own cursor, closed in finally. A missing
        // row and a NULL value both give null, and the current cursor is not moved.
        Cursor c = sdb().query(table, new String[] {column}, "_id=?", new String[] {Long.toString(id)}, null, null, null);
        try { return (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : null; } finally { c.close(); }
    }

    protected long longCol(String table, long id, String column, long def) {
        // The text form is trimmed and parsed, so ' 42' reads as 42; a missing row, NULL or
        // non-numeric text all give def.
        String s = strCol(table, id, column);
        try { return s == null ? def : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    protected int updateValues(String table, long id, ContentValues v) {
        // A reminder moved (an event's by its start or minutes) rings anew: its fired, snoozed or done row goes, and its sent mark.
        int type = notificationType(table);
        // type is 0, 1 or 2 for events, tasks and contacts and -1 for any other table, so only
        // those three touch reminder rows. Each of the four time columns present in v is compared
        // with the stored value before the update runs; the first one that differs clears the
        // item's rows not tied to an occurrence. Contacts (type 2) get no remindersent value,
        // since their reminders are not gathered by it.
        for (String col : new String[] {"start", "ReminderMinutesBeforeStart", "remindertime", "contact_remindertime"})
            if (type >= 0 && v.containsKey(col) && !AppUtils.isEqualNullSafe(v.getAsString(col), strCol(table, id, col))) {
                sdb().delete("notifications", "itemid=? and itemtype=? and ifnull(OriginalDate,'')=''", new String[] {Long.toString(id), Integer.toString(type)});
                if (type != 2) v.put("remindersent", "False");
            }
        // The update runs only after the reminder check, because strCol above must read the values
        // as they were before this write.
        int n = sdb().update(table, v, "_id=?", new String[] {Long.toString(id)});
        String titleCol = type == 2 ? "FullName" : "title"; // a renamed item's reminder rows take its title and keep their state
        // The title copy runs only when a row was updated and v carries the item's title column
        // (FullName for contacts), so reminder rows never take the title of a row that does not
        // exist.
        if (n > 0 && type >= 0 && v.containsKey(titleCol)) {
            ContentValues t = new ContentValues(); t.put("title", v.getAsString(titleCol));
            sdb().update("notifications", t, "itemid=? and itemtype=?", new String[] {Long.toString(id), Integer.toString(type)});
        }
        if (n > 0 && type == 1 && "olTaskComplete".equals(v.getAsString("status"))) updateReminder(1, id); // a done task's reminder ends, as Dismiss ends it
        // Both marks run even when no row matched, so a write to a missing id still invalidates
        // the category colours and starts a widget redraw.
        markCategoriesIfChanged(table, v);
        markWidgetsChanged(table);
        return n;
    }

    /** A row's categories or a category written: the list rows' category colours are read again. */
    private static void markCategoriesIfChanged(String table, ContentValues v) {
        if (v.containsKey("categories") || "categories".equals(table)) CategoryColors.markItemCategoriesDirty(true);
    }

    protected int setCol(String table, long id, String column, String value) {
        // Single-column writes also go through updateValues, so they get the same reminder,
        // category-colour and widget side effects as a full save.
        ContentValues v = new ContentValues(); v.put(column, value); return updateValues(table, id, v);
    }

    protected int setCol(String table, long id, String column, long value) {
        ContentValues v = new ContentValues(); v.put(column, value); return updateValues(table, id, v);
    }

    protected int deleteById(String table, long id) {
        // Deletes the row only: unlike deleteItem it writes no deleted_items record and leaves
        // reminder rows, so a sync peer is not told of the delete.
        int n = sdb().delete(table, "_id=?", new String[] {Long.toString(id)});
        markWidgetsChanged(table);
        return n;
    }

    /**
     * An item or a reminder (snoozed, deleted) written or deleted: the flag of its kind tells UpdateWidgetsService
     * (updateWidgets) which placed widgets to redraw. During a sync (isFirstRun) the service skips them, so it is not started then.
     */
    private void markWidgetsChanged(String table) {
        // Only the five listed tables set a flag; any other table returns here without touching
        // the calendar cache or starting the service.
        if ("tasks".equals(table)) AppUtils.tasksChanged = true;
        else if ("events".equals(table)) AppUtils.eventsChanged = true;
        else if ("notes".equals(table)) AppUtils.notesChanged = true;
        else if ("contacts".equals(table)) AppUtils.contactsChanged = true;
        else if ("notifications".equals(table)) AppUtils.isDirty = true; // the reminder widget, drawn with the events
        else return;
        // notificationType is non-negative only for events, tasks and contacts, so writes to notes
        // or notifications leave the calendar's cached months alone.
        if (notificationType(table) >= 0) CalendarCache.markAllInvalid(); // the calendar and the events widget reload their months as the item now is
        // During AppUtils.isFirstRun the service is not started but the flags stay set, so the
        // next write outside that state, or the next updateWidgets run, redraws what changed.
        if (!AppUtils.isFirstRun) AppUtils.startUpdateWidgetsService(context);
    }

    protected long countWhere(String table, String where, String... args) {
        // count(*) yields one row for any where, so the 0 fallback only covers an empty cursor; a
        // blank where counts the whole table.
        Cursor c = sdb().query(table, new String[] {"count(*)"}, emptyToNull(where), args.length == 0 ? null : args, null, null, null);
        try { return c.moveToFirst() ? c.getLong(0) : 0; } finally { c.close(); }
    }

    protected long firstId(String table, String where, String... args) {
        // Ordered by _id, so when several rows match, the oldest one is returned; -1 means none.
        // The where is passed as given, so a null where matches the first row of the table.
        Cursor c = sdb().query(table, new String[] {"_id"}, where, args, null, null, "_id");
        try { return c.moveToFirst() ? c.getLong(0) : -1L; } finally { c.close(); }
    }

    public String getColumnValue(String t, long id, String col) { return strCol(t, id, col); }
    public String getColumnString(String t, long id, String col) { return strCol(t, id, col); }
    public String getFieldValue(String t, long id, String col) { return strCol(t, id, col); }
    public String getFieldValue(String t, int id, String col) { return strCol(t, id, col); }
    public String getStringField(String t, long id, String col) { return strCol(t, id, col); }
    public String getStringValue(String t, long id, String col) { return strCol(t, id, col); }
    public String getStringSetting(String t, long id, String col) { return strCol(t, id, col); }
    public String getItemColumn(String t, long id, String col) { return strCol(t, id, col); }
    public String getItemGuids(String t, long id, String col) { return strCol(t, id, col); }
    /**
     * -1 stands for a missing row, NULL or non-numeric text.
     */
    public long getLongValue(String t, long id, String col) { return longCol(t, id, col, -1L); }
    /**
     * The int variants cast longCol's result, so a stored number outside int range keeps only its
     * low 32 bits; def is widened to long and back unchanged.
     */
    public int getColumnInt(String t, long id, String col, int def) { return (int) longCol(t, id, col, def); }
    public int getIntField(String t, long id, String col, int def) { return (int) longCol(t, id, col, def); }
    public int getIntValue(String t, long id, String col, int def) { return (int) longCol(t, id, col, def); }
    public int getIntSetting(String t, long id, String col, int def) { return (int) longCol(t, id, col, def); }
    public int getMessageStatus(String t, long id, String col, int def) { return (int) longCol(t, id, col, def); }
    /**
     * lmtime holds nowLmt's yyyyMMddHHmmss UTC text or a time supplied by a sync.
     */
    public String getModifiedTime(String t, long id) { return strCol(t, id, "lmtime"); }
    public String getModifiedDate(String t, long id) { return strCol(t, id, "lmtime"); }

    public int updateColumn(String t, long id, String col, String v) { return setCol(t, id, col, v); }
    public int updateColumn(String t, long id, String col, int v) { return setCol(t, id, col, v); }
    public int updateField(String t, long id, String col, String v) { return setCol(t, id, col, v); }
    public int updateField(String t, long id, String col, int v) { return setCol(t, id, col, v); }
    public int updateIntField(String t, long id, String col, int v) { return setCol(t, id, col, v); }
    public int updateIntColumn(String t, long id, String col, int v) { return setCol(t, id, col, v); }
    public int updateStringColumn(String t, long id, String col, String v) { return setCol(t, id, col, v); }
    /**
     * Goes through updateValues, so even a time-only change sets the table's widget flag.
     */
    public boolean updateRowLmt(String t, long id) { return setCol(t, id, "lmtime", nowLmt()) > 0; }

    public boolean isRowValid(String t, long id) { return countWhere(t, "_id=?", Long.toString(id)) > 0; }
    public boolean hasRecords(String t) { return countWhere(t, null) > 0; }
    public int countItems(String t) { return (int) countWhere(t, null); }
    public int getRecordCount(String t) { return (int) countWhere(t, null); }
    /**
     * max(_id) over an empty table gives one NULL row, which the isNull check turns into -1.
     */
    public long getLastRowId(String t) {
        Cursor c = rawQuery("select max(_id) from " + t);
        try { return (c.moveToFirst() && !c.isNull(0)) ? c.getLong(0) : -1L; } finally { c.close(); }
    }
    public long getLastId(String t) { return getLastRowId(t); }
    /**
     * A plain insert: unlike newRow it adds no guid, lmtime or syncflag and sets no widget flag.
     */
    public long insertRow(String t, ContentValues v) { return sdb().insert(t, null, v); }
    public int deleteRow(String t, long id) { return deleteById(t, id); }
    /**
     * Without a table name this deletes from google_tasks by _id.
     */
    public int deleteRow(long id) { return deleteById("google_tasks", id); }
    /**
     * The arguments come before the where here, the reverse of SQLiteDatabase.delete's order; a
     * blank where deletes every row of t.
     */
    public int deleteRows(String t, String[] args, String where) { return sdb().delete(t, emptyToNull(where), args); }
    public void clearTable(String t) { sdb().delete(t, null, null); }
    /**
     * Removes only rows whose deleteflag is 1; unlike deleteItem no deleted_items record is
     * written.
     */
    public void cleanupTable(String t) { sdb().delete(t, "deleteflag=1", null); }
    public void dumpTable(String t) {
        Cursor c = rawQuery("select * from " + t);
        // Reads through a local cursor, so the current one is unchanged; each row goes to the log
        // as one line.
        try { while (c.moveToNext()) Logger.log(t + ": " + android.database.DatabaseUtils.dumpCurrentRowToString(c)); } finally { c.close(); }
    }
    /** Opens all rows of the table for the backup writer (getRowCount, isEof, getColumnValue, moveNext). */
    public void setTableName(String t) {
        // The whole table becomes the current cursor for the backup walk; restoreTable only
        // records the name until finishTableRestore clears it.
        restoreTable = t; currentTable = t;
        try { runQuery("select * from " + t); } catch (android.database.sqlite.SQLiteException e) { setCursor(null); } // a table this schema lacks is written empty
    }
    public void finishTableRestore(String t) { restoreTable = null; }
    public void setBlob(long id, byte[] data) {
        // The picture and its hasPicture flag are written in one update so they cannot disagree;
        // null data stores no picture and 'False'.
        ContentValues v = new ContentValues(); v.put("ContactPicture", data); v.put("hasPicture", data == null ? "False" : "True");
        updateValues("contacts", id, v);
    }
    public void clearAllData() {
        // Empties notes, tasks, contacts, events and categories only; deleted_items, sync_item,
        // notifications, settings and the other tables keep their rows.
        for (String t : ITEM_TABLES) clearTable(t);
    }

    // ---------------------------------------------------------------- settings ("properties" table)

    public String getProperty(String name, String section, String def) {
        // A null section is stored and read as '', so null and '' name the same setting.
        Cursor c = sdb().query("properties", new String[] {"value"}, "name=? and section=?",
                new String[] {name, section == null ? "" : section}, null, null, null);
        // A stored NULL value returns def, the same as a missing row.
        try { return (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : def; } finally { c.close(); }
    }

    public void setProperty(String name, String section, String value) {
        String sec = section == null ? "" : section;
        ContentValues v = new ContentValues();
        v.put("value", value);
        // The update is tried first and the insert runs only when no row matched, so writing the
        // same name and section twice leaves one row with the newer value.
        if (sdb().update("properties", v, "name=? and section=?", new String[] {name, sec}) == 0) {
            v.put("name", name); v.put("section", sec);
            sdb().insert("properties", null, v);
        }
    }

    public void deleteSetting(String name, String section) {
        sdb().delete("properties", "name=? and section=?", new String[] {name, section == null ? "" : section});
    }

    public String getSetting(String n, String s) { return getProperty(n, s, ""); }
    public String getSetting(String n, String s, String d) { return getProperty(n, s, d); }
    public String readProperty(String n, String s) { return getProperty(n, s, ""); }
    public String getValue(String n, String s, String d) { return getProperty(n, s, d); }
    public String getString(String n, String s, String d) { return getProperty(n, s, d); }
    public String getPref(String n, String s, String d) { return getProperty(n, s, d); }
    public String getConfigValue(String n, String s, String d) { return getProperty(n, s, d); }
    public String getSettingValue(String n, String s, String d) { return getProperty(n, s, d); }
    public String getStringOrDefault(String n, String s, String d) { return getProperty(n, s, d); }
    public String getTableSetting(String n, String table) { return getProperty(n, table, ""); }
    public String getEncryptedSetting(String n, String s) { return getProperty(n, s, ""); }
    /**
     * Reads section ''. A missing setting gives '-1', and text that is not a whole number also
     * gives -1.
     */
    public long getSettingLong(String n) {
        try { return Long.parseLong(getProperty(n, "", "-1")); } catch (NumberFormatException e) { return -1L; }
    }
    public void setSetting(String n, String s, String v) { setProperty(n, s, v); }
    public void setValue(String n, String s, String v) { setProperty(n, s, v); }
    public void putSetting(String n, String s, String v) { setProperty(n, s, v); }
    public void saveSetting(String n, String s, String v) { setProperty(n, s, v); }
    /** The auto-sync screen's Remove (AutoSyncConfirmListener): deletes row v of table n. */
    public void saveSetting(String n, long v) { deleteById(n, v); }
    public void setPref(String n, String s, String v) { setProperty(n, s, v); }
    public void putString(String n, String s, String v) { setProperty(n, s, v); }
    public void setStringValue(String n, String s, String v) { setProperty(n, s, v); }
    public void setSyncValue(String n, String s, String v) { setProperty(n, s, v); }
    public void setAccountName(String name) { setProperty("account_name", "", name); }
    public void setLastRestorePath(String path) { setProperty("last_restore_path", "", path); }
    public String getLinkedAccount() { return getProperty("account_name", "", ""); }
    public String getTimestamp() { return nowLmt(); }
    public String getCurrentTimestamp() { return nowLmt(); }

    /** Licence states are only what the licence check stored; nothing here grants one. */
    public int getLicenseLevel() { return parseIntSafe(getProperty("license_level", "", "0"), 0); }
    /**
     * A missing cached state reads as '0', and text that is not a whole number also gives 0.
     */
    public int getEntLicenseState() { return parseIntSafe(getProperty("cache_ent3", "", "0"), 0); }
    public int getUsbLicenseState() { return parseIntSafe(getProperty("cache_usb", "", "0"), 0); }

    /**
     * Trims before parsing, so ' 7' reads 7; null, '' and '7.5' give def.
     */
    static int parseIntSafe(String s, int def) {
        try { return s == null ? def : Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    // ---------------------------------------------------------------- selecting rows into the cursor

    static final String[] ITEM_TABLES = {"notes", "tasks", "contacts", "events", "categories"};

    /**
     * Loads at most the one row with that _id into the current cursor; a missing id leaves an
     * empty result, which isAfterLast reports as true.
     */
    public void selectRow(String t, long id) { currentTable = t; runQuery("select * from " + t + " where _id=?", Long.toString(id)); }
    public void select(String t, long id) { selectRow(t, id); }
    public void selectItem(String t, long id) { selectRow(t, id); }
    public void selectTaskRow(String t, long id) { selectRow(t, id); }
    public void fetchRow(String t, long id) { selectRow(t, id); }
    /**
     * The Long overloads unbox their id, so a null Long throws NullPointerException.
     */
    public void fetchRow(String t, Long id) { selectRow(t, id.longValue()); }
    public void fetchRecord(String t, long id) { selectRow(t, id); }
    public void fetchRecord(String t, Long id) { selectRow(t, id.longValue()); }
    public void loadRow(String t, long id) { selectRow(t, id); }
    public void loadRecord(String t, long id) { selectRow(t, id); }
    public void loadRecord(String t, Long id) { selectRow(t, id.longValue()); }
    public void loadItem(String t, long id) { selectRow(t, id); }
    public void loadTask(String t, long id) { selectRow(t, id); }
    /**
     * Reports whether the row exists after selecting it; the cursor stands on it when it does.
     */
    public boolean moveToItem(String t, long id) { selectRow(t, id); return !isAfterLast(); }

    /**
     * The where text is put into the SQL as written, so its '?' marks must match args in order;
     * null args becomes an empty array, and a blank where selects every row.
     */
    public void select(String t, String[] args, String where) { currentTable = t; runQuery("select * from " + t + (emptyToNull(where) == null ? "" : " where " + where), args == null ? new String[0] : args); }
    /**
     * The third argument is an order clause, not a where: the whole table is read, and args fill
     * placeholders only if the order text itself contains them.
     */
    public void query(String t, String[] args, String order) { currentTable = t; runQuery("select * from " + t + (emptyToNull(order) == null ? "" : " order by " + order), args == null ? new String[0] : args); }
    public void queryTable(String t, String where) { queryTable(t, where, null); }
    public void queryTable(String t, String where, String order) { query(t, where, order, null); }
    public void queryItems(String t, String where, String order) { query(t, where, order, null); }
    public void query(String t, String where, String order) { query(t, where, order, null); }
    /** The callers' fourth argument is the category filter XML of the list (FilterParams.filterXml). */
    public void query(String t, String where, String order, String filterXml) {
        // filterXml is the fourth argument; the three-argument forms pass null, which adds no
        // category condition.
        selectTable(t, where, order, filterXml);
    }
    /** Rows of a table by where and order, kept to the categories that a filter's XML names. */
    public void selectTable(String t, String where, String order, String filterXml) {
        ArrayList<String> args = new ArrayList<String>();
        // The caller's where is wrapped in parentheses before the filter is and-ed on, so an 'a or
        // b' where cannot escape the filter. args holds only the filter's values, so the caller's
        // where must carry no '?' marks of its own.
        String w = joinWhere(emptyToNull(where), filterWhere(filterXml, false, args));
        currentTable = t;
        runQuery("select * from " + t + (w == null ? "" : " where " + w) + (emptyToNull(order) == null ? "" : " order by " + order), args.toArray(new String[0]));
    }
    /** Type 15 lists tasks by due date, 16 by start date. */
    public void selectTableByFilter(String t, String where, String order, String filterXml, int type) {
        // A given order wins. Otherwise type 16 sorts by start_task and any other type by duedate,
        // each with the title compared case-insensitively to break ties.
        String o = emptyToNull(order) != null ? order : type == 16 ? "start_task, title COLLATE NOCASE" : "duedate, title COLLATE NOCASE";
        selectTable(t, where, o, filterXml);
    }
    public void selectItems(String t, String where, String order, String filterXml) { selectTable(t, where, order, filterXml); }

    /**
     * The stored list is wrapped in commas with the space after each comma removed, so 'Home,
     * Work' becomes ',Home,Work,' and the bound pattern '%,Work,%' matches whole names only:
     * 'Workshop' does not match. NULL categories become ',,' and match no name.
     */
    static final String CATEGORY_MATCH = "(',' || replace(ifnull(categories,''), ', ', ',') || ',') like ?";

    /**
     * Blank parts drop out: joinWhere(null, 'x') is 'x', joinWhere('a', ' ') is 'a', and two real
     * parts become '(a) and (b)'. Two blank parts give null, which the callers read as no where
     * clause.
     */
    static String joinWhere(String a, String b) {
        if (emptyToNull(a) == null) return emptyToNull(b);
        if (emptyToNull(b) == null) return a;
        return "(" + a + ") and (" + b + ")";
    }

    /** The where clause of a filter's XML: cate_names, cate_not_in_names and, with lists, list_row_id. */
    protected String filterWhere(String filterXml, boolean lists, ArrayList<String> args) {
        String w = null;
        StringBuilder any = new StringBuilder();
        // Each name in cate_names adds one CATEGORY_MATCH joined with 'or', and its pattern is
        // appended to args in the same order as the '?' marks. Example: 'Home,Work' gives '(...
        // like ? or ... like ?)' with args '%,Home,%' and '%,Work,%'. Blank names, as from an
        // empty tag, add nothing.
        for (String c : AppUtils.extractVcTagValue(filterXml, "cate_names").split(",")) {
            if (c.trim().length() == 0) continue;
            any.append(any.length() == 0 ? "" : " or ").append(CATEGORY_MATCH); args.add("%," + c.trim() + ",%");
        }
        if (any.length() > 0) w = "(" + any + ")";
        // Each excluded name is and-ed on as its own 'not' clause, so a row is dropped when it
        // carries any one of them; its pattern follows the included names' patterns in args.
        for (String c : AppUtils.extractVcTagValue(filterXml, "cate_not_in_names").split(",")) {
            if (c.trim().length() == 0) continue;
            w = joinWhere(w, "not " + CATEGORY_MATCH); args.add("%," + c.trim() + ",%");
        }
        // The task-list clause is added only when the caller asks for lists and Google Tasks sync
        // is on. A list id of -1 keeps tasks with no list (stored -1 or NULL), a positive id keeps
        // that list, and 0 or any other value adds nothing.
        if (lists && AppSettings.isSyncGoogleTask(this)) {
            long list = FilterStorage.getListRowId(filterXml);
            if (list == -1) w = joinWhere(w, "tasklist_row_id=-1 or tasklist_row_id is null");
            else if (list > 0) { w = joinWhere(w, "tasklist_row_id=?"); args.add(Long.toString(list)); }
        }
        // null when the filter names nothing, which joinWhere then drops.
        return w;
    }

    /** The tasks a grouped task list shows: of the filter, the search text, and open ones when completed are hidden. */
    protected String groupTaskWhere(String filterXml, String search, ArrayList<String> args) {
        // Rows flagged deleted are left out first; args fills in clause order, the filter's values
        // before the two search patterns.
        String w = joinWhere("ifnull(deleteflag,0)=0", filterWhere(filterXml, true, args));
        // The search text is bound twice, once for the title and once for the body, each wrapped
        // in '%' so it matches anywhere in the text.
        if (!AppUtils.isNullOrEmpty(search)) { w = joinWhere(w, "title like ? or body like ?"); args.add("%" + search + "%"); args.add("%" + search + "%"); }
        // Hiding completed tasks is read from the settings each time a query is built, so the same
        // call returns other rows once that setting changes.
        if (TaskDisplayHelper.isHideCompleted(this)) w = joinWhere(w, "ifnull(status,'')<>'olTaskComplete'");
        return w;
    }

    /** Descending (the Sort screen's sort_order) runs the title or date backwards. */
    static String taskOrder(int sortBy, boolean descending) {
        // Only the date and title parts take DESC. The boolean keys sort matches last:
        // status='olTaskComplete' is 0 for open tasks and 1 for done ones, so open tasks come
        // first in either direction.
        String d = descending ? " DESC" : "";
        switch (sortBy) {
            case 1: return "title COLLATE NOCASE" + d;
            // The three comparisons put High first, then Normal, then Low, then any other value,
            // and only then the due date. Example: a Normal task sorts before a Low one whatever
            // their due dates.
            case 3: return "importance!='olImportanceHigh', importance!='olImportanceNormal', importance!='olImportanceLow', duedate" + d + ", title COLLATE NOCASE";
            case 13: return "status='olTaskComplete', start_task" + d + ", title COLLATE NOCASE";
            default: return "status='olTaskComplete', duedate" + d + ", title COLLATE NOCASE";
        }
    }

    /** Tasks of one category ("" for those without one) in a grouped task list. */
    public void queryTasksByCategory(String category, String t, String filterXml, int sortBy, String search) {
        ArrayList<String> args = new ArrayList<String>();
        String w = groupTaskWhere(filterXml, search, args);
        // An empty category selects tasks with no categories at all; otherwise the name is matched
        // whole within the comma list, so a task in two categories appears under both groups.
        if (AppUtils.isNullOrEmpty(category)) w = joinWhere(w, "ifnull(categories,'')=''");
        else { w = joinWhere(w, CATEGORY_MATCH); args.add("%," + category + ",%"); }
        currentTable = t;
        // The direction comes from the stored sort setting, not from sortBy.
        runQuery("select * from " + t + " where " + w + " order by " + taskOrder(sortBy, AppUtils.isTasksSortDescending(this)), args.toArray(new String[0]));
    }

    /** Tasks of one status (groupType 2) or importance (other types) in a grouped task list. */
    public void queryTasksByGroup(String key, String filterXml, int sortBy, String search, int groupType) {
        ArrayList<String> args = new ArrayList<String>();
        // The status or importance test comes last in w, so its key is appended after the filter
        // and search values, matching the last '?'. A null key compares with '', which matches
        // rows holding '' but not NULL.
        String w = joinWhere(groupTaskWhere(filterXml, search, args), (groupType == 2 ? "status" : "importance") + "=?");
        args.add(key == null ? "" : key);
        currentTable = "tasks";
        runQuery("select * from tasks where " + w + " order by " + taskOrder(sortBy, AppUtils.isTasksSortDescending(this)), args.toArray(new String[0]));
    }
    public void loadTable(String t, boolean all, String where, String order) { query(t, where, order, null); }
    public void refreshTable(String t) { query(t, null, null, null); }
    /** The events' locations, one row each, as the web server's location list reads them. */
    public void query() { currentTable = "events"; runQuery("select distinct location from events where ifnull(location,'')<>'' order by location"); }
    public void loadRows() { refresh(); }
    public void refreshData() { refresh(); }
    public void refreshItems() { refresh(); }
    public void refreshItemState() { refresh(); }

    /** The categories of a grouped contact list with the count (cc) of its contacts that match where (" and ..." on t's columns); empty ones left out when hideEmpty. */
    public void query(String t, boolean hideEmpty, String where, String filterXml) {
        // The caller's where is written against t's own columns ('contacts.x'); replacing 't.'
        // with 'x.' points it at the count subquery's alias. It is appended straight after the
        // deleteflag test, so it must start with ' and'. filterXml only limits which categories
        // are listed, not which rows are counted.
        queryCategoryCounts(t, "ifnull(x.deleteflag,0)=0" + (where == null ? "" : where.replace(t + ".", "x.")), new ArrayList<String>(), hideEmpty, filterXml);
    }
    /** The categories of a grouped note list with their note counts (cc); empty ones left out when hideEmpty. */
    public void queryCategories(String t, boolean hideEmpty, String search, String filterXml) {
        ArrayList<String> args = new ArrayList<String>();
        // These clauses name columns without an alias; inside the count subquery they resolve to
        // the counted table x, the innermost scope.
        String w = joinWhere("ifnull(deleteflag,0)=0", filterWhere(filterXml, false, args));
        if (!AppUtils.isNullOrEmpty(search)) { w = joinWhere(w, "title like ? or body like ?"); args.add("%" + search + "%"); args.add("%" + search + "%"); }
        queryCategoryCounts(t, w, args, hideEmpty, filterXml);
    }
    /** The categories of a grouped task list with their task counts (cc); empty ones left out when hideEmpty. */
    public void queryCategoryGroups(String t, boolean hideEmpty, String search, String filterXml) {
        ArrayList<String> args = new ArrayList<String>();
        queryCategoryCounts(t, groupTaskWhere(filterXml, search, args), args, hideEmpty, filterXml);
    }
    /** The categories (those the filter names, if any) with the count (cc) of the rows of t in each that match where. */
    protected void queryCategoryCounts(String t, String where, ArrayList<String> args, boolean hideEmpty, String filterXml) {
        // Each category row c is correlated with the rows of t whose comma list holds c.name as a
        // whole name, the same test as CATEGORY_MATCH but with the name taken from the outer row
        // instead of a bound value.
        String w = joinWhere(where, "(',' || replace(ifnull(x.categories,''), ', ', ',') || ',') like ('%,' || c.name || ',%')");
        String names = null;
        // Filter names become extra '?' marks in 'c.name in (...)'. They are appended after the
        // where's values because the subquery's marks come first in the SQL text.
        for (String n : AppUtils.extractVcTagValue(filterXml, "cate_names").split(",")) {
            if (n.trim().length() == 0) continue;
            names = (names == null ? "" : names + ",") + "?"; args.add(n.trim());
        }
        currentTable = "categories";
        // hideEmpty tests the cc alias in the where clause, which SQLite accepts. The result lands
        // in the current cursor with the columns _id, name, olcolorcode and cc, sorted by name
        // case-insensitively.
        runQuery("select c._id, c.name, c.olcolorcode, (select count(*) from " + t + " x where " + w + ") as cc from categories c"
                + " where ifnull(c.deleteflag,0)=0" + (names == null ? "" : " and c.name in (" + names + ")")
                + (hideEmpty ? " and cc>0" : "") + " order by c.name COLLATE NOCASE", args.toArray(new String[0]));
    }
    /** The contacts of one category ("" for those with none) in a grouped contact list, kept to the filter and where (" and ..."), by name (reversed: Z first). */
    public void queryCategory(String category, String t, String filterXml, int sortBy, String where, boolean reversed) {
        // Sorting on the full name followed by the company puts a contact with no FullName under
        // its company name.
        selectCategoryItems(category, t, filterXml, where, "(ifnull(FullName,'') || ifnull(CompanyName,'')) COLLATE NOCASE" + (reversed ? " DESC" : ""));
    }
    /** The items of one category ("" for those with none) in a grouped list, kept to the filter; mode 1 orders them by title, others newest first. */
    public void queryItems(String category, String t, String filterXml, int mode, String order) {
        // mode 1 sorts by title case-insensitively; any other mode lists the most recently
        // modified first, since lmtime's fixed-width digits sort as time.
        selectCategoryItems(category, t, filterXml, null, mode == 1 ? "title COLLATE NOCASE" : "lmtime desc");
    }
    /** The rows of one category ("" for those with none), kept to the filter and where (" and ..." or null), in that order. */
    private void selectCategoryItems(String category, String t, String filterXml, String where, String order) {
        ArrayList<String> args = new ArrayList<String>();
        // The deleted flag and the filter come first, so their values lead args before the
        // category pattern.
        String w = joinWhere("ifnull(deleteflag,0)=0", filterWhere(filterXml, false, args));
        if (AppUtils.isNullOrEmpty(category)) w = joinWhere(w, "ifnull(categories,'')=''");
        else { w = joinWhere(w, CATEGORY_MATCH); args.add("%," + category + ",%"); }
        currentTable = t;
        // where is appended with no separator, so a caller's text must begin with ' and'; null
        // adds nothing.
        runQuery("select * from " + t + " where " + w + (where == null ? "" : where) + " order by " + order, args.toArray(new String[0]));
    }
    /** Task counts per status (groupBy 2) or importance (1) of the tasks a grouped list shows. */
    public void queryGroupCounts(String filterXml, int sortBy, String where, int groupBy) {
        // groupBy 2 counts per status and any other value per importance; rows holding NULL in
        // that column form one group of their own.
        String col = groupBy == 2 ? "status" : "importance";
        ArrayList<String> args = new ArrayList<String>();
        // No search text is passed, and a blank where adds nothing to the grouped task conditions.
        String w = joinWhere(groupTaskWhere(filterXml, null, args), emptyToNull(where));
        runQuery("select " + col + ", count(*) as total from tasks where " + w + " group by " + col, args.toArray(new String[0]));
    }
    /** One row per category of each categorized note, task, contact and event (itemtype its table), the item's first category first. */
    public void queryItemCategories() {
        StringBuilder sql = new StringBuilder();
        // For each table the cross join with categories keeps the pairs where instr finds ',name,'
        // in the item's comma list; pos is that offset. Example: 'Work, Home' becomes
        // ',Work,Home,'; Work's pos is 1 and Home's 6, so ordering by pos lists Work first. NULL
        // categories give a NULL pos and no rows.
        for (String t : new String[] {"notes", "tasks", "contacts", "events"})
            sql.append(sql.length() == 0 ? "" : " union all ").append("select x._id as itemid, '").append(t).append("' as itemtype, c.olcolorcode,"
                    + " x.item_share_readwrite, x.item_share_mode, instr(',' || replace(x.categories, ', ', ',') || ',', ',' || c.name || ',') as pos from ")
                    .append(t).append(" x, categories c where ifnull(c.deleteflag,0)=0 and pos > 0");
        runQuery(sql + " order by itemtype, itemid, pos");
    }
    /**
     * Returns the matching ids as comma-joined text, '' when none match.
     */
    public String searchRowIds(String t, String search) { return idList(t, "title like ? or body like ?", "%" + search + "%", "%" + search + "%"); }
    public String searchEncryptedIds(String t, String search) { return idList(t, "encrypted=1 and (title like ? or body like ?)", "%" + search + "%", "%" + search + "%"); }
    public String findMatchingIds(String t, String search) { return searchRowIds(t, search); }
    public void search(String t, String where, String order, String addSql) { query(t, where + (addSql == null ? "" : " " + addSql), order, null); }
    public void executeSearch(String text, boolean grouped) {
        // The union result is read as rows of notes, though each row carries its own itemtype.
        currentTable = "notes";
        String p = "%" + (text == null ? "" : text) + "%";
        // Type codes and options as the search screen reads them: event 0, task 1, contact 2, note 3.
        // An event's or task's text is searched only with "Search include note" on, as their lists do.
        String note = AppUtils.checkedFlag ? "body" : "null";
        // A deleted occurrence's marker row is no event of its own, as the calendar's search skips it.
        String[] parts = {"select _id, title, body, 0 as itemtype from events where ifnull(reminderset,'')<>? and (title like ? or " + note + " like ?)",
                "select _id, title, body, 1 as itemtype from tasks where title like ? or " + note + " like ?",
                "select _id, FullName as title, ContactNote as body, 2 as itemtype from contacts where FullName like ? or CompanyName like ?",
                "select _id, title, body, 3 as itemtype from notes where title like ? or body like ?"};
        StringBuilder sql = new StringBuilder();
        ArrayList<String> args = new ArrayList<String>();
        // type doubles as the index into parts and the code passed to isSearchAllEnabled.
        // Arguments are added per included part in the order of its '?' marks, the event part
        // taking its 'DeletedRecurring' value first.
        for (int type = 0; type < parts.length; type++) {
            if (!AppUtils.isSearchAllEnabled(this, type)) continue;
            sql.append(sql.length() == 0 ? "" : " union all ").append(parts[type]);
            if (type == 0) args.add("DeletedRecurring");
            args.add(p); args.add(p);
        }
        // With every type switched off, the query becomes a notes select with 'where 0', which
        // returns no rows but keeps the columns the screens read.
        if (sql.length() == 0) sql.append("select _id, title, body, 3 as itemtype from notes where 0");
        // grouped orders the union by itemtype; otherwise no order is given.
        runQuery(sql + (grouped ? " order by itemtype" : ""), args.toArray(new String[0]));
    }

    protected String idList(String t, String where, String... args) {
        StringBuilder b = new StringBuilder();
        Cursor c = sdb().query(t, new String[] {"_id"}, where, args, null, null, null);
        // Ids are comma-joined in the order the query returns them; the cursor is closed even if
        // reading throws.
        try { while (c.moveToNext()) { if (b.length() > 0) b.append(','); b.append(c.getLong(0)); } } finally { c.close(); }
        return b.toString();
    }

    // ---------------------------------------------------------------- notes

    protected void putShared(ContentValues v, String guid, String att, String del, String sguids, String slinks) {
        v.put("item_guid", guid); v.put("att_files", att); v.put("del_files", del); v.put("sguids", sguids); v.put("slinks", slinks);
    }

    protected ContentValues noteValues(ItemEntity n) {
        ContentValues v = new ContentValues();
        v.put("title", n.title); v.put("body", n.body); v.put("categories", n.category);
        v.put("primary_folder_rowid", n.primaryFolder); v.put("entryid", n.entryId); v.put("storeid", n.storeId);
        v.put("att_files", n.attachFiles); v.put("del_files", n.deleteFiles); v.put("sguids", n.linkGuids); v.put("slinks", n.linkLinks);
        // A note without lmt gets the current time, so an insert or full save from these values
        // carries an lmtime.
        v.put("lmtime", AppUtils.isNullOrEmpty(n.lmt) ? nowLmt() : n.lmt);
        // The share columns carry fields under other names: item_share_login holds parentGuid,
        // item_share_with parentId, item_share_mode syncState, and item_share_readwrite isDirty as
        // 1 or 0. readNote maps them back the same way.
        v.put("item_share_login", n.parentGuid); v.put("item_share_with", n.parentId); v.put("item_share_mode", n.syncState); v.put("item_share_readwrite", n.isDirty ? 1 : 0);
        return v;
    }

    protected void readNote(ItemEntity n) {
        n.rowId = getLong("_id"); n.title = getString("title"); n.body = getString("body");
        // NULL categories read as '', so callers can split the value without a null check.
        String cat = getString("categories"); n.category = cat == null ? "" : cat;
        n.primaryFolder = getLong("primary_folder_rowid"); n.entryId = getString("entryid"); n.storeId = getString("storeid");
        n.lmt = getString("lmtime"); n.attachFiles = getString("att_files"); n.deleteFiles = getString("del_files");
        n.linkGuids = getString("sguids"); n.linkLinks = getString("slinks"); n.syncState = getInt("item_share_mode");
        // item_guid is read into folderName, and insertNote falls back to folderName when itemGuid
        // is empty, so a note read here and inserted again keeps its guid.
        n.folderName = getString("item_guid"); n.parentGuid = getString("item_share_login"); n.parentId = getString("item_share_with"); n.isDirty = getInt("item_share_readwrite") == 1;
    }

    /**
     * Item readers read the row the cursor stands on (the callers select or move to it first); an
     * item whose own row id is set and is not that row is selected by its id.
     */
    protected boolean atRow(String table, long id) {
        // A positive id that differs from the row under the cursor, or a cursor with no row,
        // triggers selectRow, which replaces the current result. An id of 0 or less reads whatever
        // row the cursor stands on. Example: with a list standing on note 12, loadNoteRow for
        // rowId 30 reselects note 30, for rowId -1 it reads note 12.
        boolean onRow = cursor != null && cursor.getCount() > 0 && !cursor.isAfterLast() && !cursor.isBeforeFirst();
        if (id > 0 && (!onRow || getLong("_id") != id)) selectRow(table, id);
        return !isAfterLast();
    }

    protected boolean loadNoteRow(ItemEntity n) {
        if (!atRow("notes", n.rowId)) return false;
        readNote(n); return true;
    }

    /**
     * The row is selected first, so the note returned is that id's wherever the cursor stood;
     * afterwards the cursor holds only that row, so a caller walking a list loses its place. null
     * when no such row exists.
     */
    public ItemEntity getNote(long id, boolean keep) { ItemEntity n = new ItemEntity(); n.rowId = id; selectRow("notes", id); return loadNoteRow(n) ? n : null; }
    public ItemEntity getItem(long id, boolean keep) { return getNote(id, keep); }
    /**
     * Reads n.rowId's row, or the row under the cursor when rowId is 0 or less; false when there
     * is none.
     */
    public boolean loadItem(ItemEntity n, boolean keep) { return loadNoteRow(n); }
    public boolean fillItem(ItemEntity n, boolean keep) { return loadNoteRow(n); }
    public boolean loadEntity(ItemEntity n, boolean keep) { return loadNoteRow(n); }

    protected long newRow(String table, ContentValues v, String guid, long folder, ItemDetails d) {
        // An item_guid already in v wins; otherwise guid is used, or a random UUID when guid is
        // empty, so each row inserted here gets a guid.
        if (!v.containsKey("item_guid") || v.getAsString("item_guid") == null) v.put("item_guid", AppUtils.isNullOrEmpty(guid) ? java.util.UUID.randomUUID().toString() : guid);
        // A folder of 0 or less keeps whatever primary_folder_rowid v already holds.
        if (folder > 0) v.put("primary_folder_rowid", folder);
        if (!v.containsKey("lmtime") || v.getAsString("lmtime") == null) v.put("lmtime", nowLmt());
        // Each new row is flagged for the next sync.
        v.put("syncflag", 1);
        // insert returns -1 when the row could not be written; the marks below and d still run, so
        // d.rowId can be -1.
        long id = sdb().insert(table, null, v);
        markCategoriesIfChanged(table, v);
        markWidgetsChanged(table);
        if (d != null) { d.rowId = id; d.title = v.getAsString("title"); }
        return id;
    }

    public long insertNote(ItemEntity n, long folder, String guids, String links, int source, String lmt, ItemDetails d) {
        ContentValues v = noteValues(n);
        // Non-empty guids, links and lmt override what noteValues took from the entity; empty ones
        // keep it.
        if (!AppUtils.isNullOrEmpty(guids)) v.put("sguids", guids);
        if (!AppUtils.isNullOrEmpty(links)) v.put("slinks", links);
        if (!AppUtils.isNullOrEmpty(lmt)) v.put("lmtime", lmt);
        // itemGuid becomes the guid, else folderName (which readNote fills from item_guid); when
        // both are empty newRow makes one.
        long id = newRow("notes", v, AppUtils.isNullOrEmpty(n.itemGuid) ? n.folderName : n.itemGuid, folder, d);
        // n.rowId takes the new id, or -1 when the insert failed.
        n.rowId = id; notesAddedCount++;
        return id;
    }
    public long insertNote(ItemEntity n, long folder, String guids, String links, Integer source, String lmt, SaveParams p) {
        long id = insertNote(n, folder, guids, links, source == null ? 0 : source.intValue(), lmt, (ItemDetails) null);
        // The link and attachments are written only once the note has a row id; the parent is
        // given by its view type and id, the note by item type 1 and its new id.
        if (p != null && p.linkParentId >= 0 && id > 0) addLink(p.linkParentId, p.linkParentType, 1, id);
        if (p != null && p.attachments != null && id > 0) saveAttachments(1, id, p.attachments, false);
        return id;
    }
    public long addNote(ItemEntity n, long folder, String guids, String links, int source, String lmt, ItemDetails d) { return insertNote(n, folder, guids, links, source, lmt, d); }
    public long insertNote(String title, String body, String cat, long folder, String guids, String links, int source, String lmt, ItemDetails d) {
        // The entity carries the folder as well, so noteValues writes it even when newRow's folder
        // argument is 0 or less.
        ItemEntity n = new ItemEntity(); n.title = title; n.body = body; n.category = cat; n.primaryFolder = folder;
        return insertNote(n, folder, guids, links, source, lmt, d);
    }

    public boolean updateNote(long id, String title, String body, String cat, String guids, String links, String att, String del, int source, String lmt, ItemDetails d) {
        ContentValues v = new ContentValues();
        // Title, body and categories are written on every call, so a null there stores NULL.
        v.put("title", title); v.put("body", body); v.put("categories", cat);
        // For these four, null leaves the stored column alone while '' overwrites it.
        if (guids != null) v.put("sguids", guids);
        if (links != null) v.put("slinks", links);
        if (att != null) v.put("att_files", att);
        if (del != null) v.put("del_files", del);
        // An empty lmt stamps the current time; a sync passes the peer's time to keep both sides
        // equal.
        v.put("lmtime", AppUtils.isNullOrEmpty(lmt) ? nowLmt() : lmt);
        v.put("syncflag", 1);
        boolean ok = updateValues("notes", id, v) > 0;
        // notesUpdatedCount rises only when a row was actually updated.
        if (ok) { notesUpdatedCount++; }
        // d is filled even when no row was updated.
        if (d != null) { d.rowId = id; d.title = title; d.body = body; }
        return ok;
    }
    public boolean updateNote(long id, String title, String body, String cat, String guids, String links, String att, String del, ItemDetails d) {
        return updateNote(id, title, body, cat, guids, links, att, del, 0, null, d);
    }
    public boolean updateNote(long id, String title, String body, String cat, String guids, String links, String att, String del, SaveParams p) {
        return updateNote(id, title, body, cat, guids, links, att, del, 0, null, (ItemDetails) null);
    }
    /**
     * The colour of the note's first category; '' when the note has none or the category has no
     * colour.
     */
    public String getNoteColor(long id) { return getCategoryColor(firstCategory(strCol("notes", id, "categories"))); }

    /**
     * The text before the first comma, trimmed: 'Work, Home' gives 'Work'; null or '' gives ''.
     */
    static String firstCategory(String cats) {
        if (AppUtils.isNullOrEmpty(cats)) return "";
        int i = cats.indexOf(',');
        return (i < 0 ? cats : cats.substring(0, i)).trim();
    }

    // ---------------------------------------------------------------- tasks

    protected ContentValues taskValues(TaskItem t) {
        ContentValues v = new ContentValues();
        v.put("title", t.subject); v.put("body", t.body); v.put("status", t.status);
        v.put("start_task", t.getStartDate()); v.put("duedate", t.getDueDate()); v.put("DateCompleted", t.getDateCompleted());
        v.put("categories", t.categories); v.put("importance", t.importance); v.put("remindertime", t.reminderTime);
        v.put("reminderset", t.reminderSet); v.put("Sensitivity", t.sensitivity); v.put("item_icon", t.itemIcon);
        v.put("IsRecurring", t.isRecurring); v.put("Regenerate", t.regenerate); v.put("PatternStartDate", t.patternStartDate);
        v.put("PatternEndDate", t.patternEndDate); v.put("NoEndDate", t.noEndDate); v.put("EndKind", t.endKind);
        v.put("RecurrenceType", t.recurrenceType); v.put("Interval", t.interval); v.put("Instance", t.instance);
        v.put("DayOfMonth", t.dayOfMonth); v.put("MonthOfYear", t.monthOfYear); v.put("Occurrences", t.occurrences);
        v.put("DayOfWeekMask", t.dayOfWeekMask); v.put("OccurrencesOrg", t.occurrencesOrg); v.put("tasklist_row_id", t.listRowId);
        v.put("primary_folder_rowid", t.primaryFolder); v.put("entryid", t.entryId); v.put("storeid", t.storeId);
        // Unlike noteValues, the task's share fields go into the columns of the same meaning.
        v.put("item_share_login", t.shareOwner); v.put("item_share_with", t.shareWith); v.put("item_share_mode", t.shareMode);
        v.put("item_share_readwrite", t.shareReadWrite ? 1 : 0);
        // putShared also writes item_guid, so a task with a null guid puts NULL into v; newRow
        // then fills in a guid, while updateTask writes t.guid back as it is.
        putShared(v, t.guid, t.attachFiles, t.deleteFiles, t.slinkGuids, t.slinkLinks);
        // An empty lastModified is replaced with the current time.
        v.put("lmtime", AppUtils.isNullOrEmpty(t.lastModified) ? nowLmt() : t.lastModified);
        return v;
    }

    protected void readTaskRow(TaskItem t) {
        t.rowId = getLong("_id"); t.subject = getString("title"); t.body = getString("body"); t.status = getString("status");
        t.setStartDate(getString("start_task")); t.setDueDate(getString("duedate")); t.setDateCompleted(getString("DateCompleted"));
        t.categories = getString("categories"); t.importance = getString("importance"); t.reminderTime = getString("remindertime");
        t.reminderSet = getString("reminderset"); t.sensitivity = getString("Sensitivity"); t.itemIcon = getString("item_icon");
        t.isRecurring = getString("IsRecurring"); t.regenerate = getString("Regenerate"); t.patternStartDate = getString("PatternStartDate");
        t.patternEndDate = getString("PatternEndDate"); t.noEndDate = getString("NoEndDate"); t.endKind = getInt("EndKind");
        t.recurrenceType = getInt("RecurrenceType"); t.interval = getInt("Interval"); t.instance = getInt("Instance");
        t.dayOfMonth = getInt("DayOfMonth"); t.monthOfYear = getInt("MonthOfYear"); t.occurrences = getInt("Occurrences");
        // tasklist_row_id reads -1 when NULL, the value filterWhere and purgeTaskList use for a
        // task with no list.
        t.dayOfWeekMask = getInt("DayOfWeekMask"); t.occurrencesOrg = getInt("OccurrencesOrg"); t.listRowId = getLongValue("tasklist_row_id", -1L);
        t.primaryFolder = getLong("primary_folder_rowid"); t.entryId = getString("entryid"); t.storeId = getString("storeid");
        t.lastModified = getString("lmtime"); t.guid = getString("item_guid"); t.shareOwner = getString("item_share_login");
        t.shareWith = getString("item_share_with"); t.shareMode = getInt("item_share_mode"); t.shareReadWrite = getInt("item_share_readwrite") == 1;
        t.attachFiles = getString("att_files"); t.deleteFiles = getString("del_files"); t.slinkGuids = getString("sguids"); t.slinkLinks = getString("slinks");
    }

    protected boolean loadTaskRow(TaskItem t) {
        if (!atRow("tasks", t.rowId)) return false;
        readTaskRow(t); return true;
    }

    /**
     * Selects the row first, so the cursor afterwards holds only this task; null when no such row
     * exists.
     */
    public TaskItem getTask(long id, boolean keep) { TaskItem t = new TaskItem(); t.rowId = id; selectRow("tasks", id); return loadTaskRow(t) ? t : null; }
    public TaskItem getTask(Long id, boolean keep) { return getTask(id.longValue(), keep); }
    public TaskItem loadTask(long id, boolean keep) { return getTask(id, keep); }
    public boolean loadTask(TaskItem t, boolean keep) { return loadTaskRow(t); }
    public boolean loadTaskItem(TaskItem t, boolean keep) { return loadTaskRow(t); }
    public boolean readTask(TaskItem t, boolean keep) { return loadTaskRow(t); }
    public boolean readTaskItem(TaskItem t, boolean keep) { return loadTaskRow(t); }
    public boolean loadEntity(TaskItem t, boolean keep) { return loadTaskRow(t); }
    public boolean loadInto(TaskItem t, boolean keep) { return loadTaskRow(t); }

    public long insertTask(TaskItem t, long folder, String lmt, Integer source, ItemDetails d) {
        ContentValues v = taskValues(t);
        if (!AppUtils.isNullOrEmpty(lmt)) v.put("lmtime", lmt);
        // t.guid becomes the new row's guid, or newRow makes one when it is empty.
        long id = newRow("tasks", v, t.guid, folder, d);
        t.rowId = id; tasksAddedCount++;
        // VCTaskdetail passes its attachments in sensitivityTag, as ContactEdit and VCEventpad do.
        if (d != null && id > 0) saveAttachments(3, id, d.sensitivityTag, false);
        // A linkParentId of -1 or less means no parent link; the task enters the link as item type
        // 3.
        if (d != null && d.linkParentId >= 0 && id > 0) addLink(d.linkParentId, d.linkParentType, 3, id);
        return id;
    }
    public long addTask(TaskItem t, long folder, String lmt, int source, ItemDetails d) { return insertTask(t, folder, lmt, Integer.valueOf(source), d); }

    public boolean updateTask(long id, TaskItem t, String lmt, boolean markSync, ItemDetails d) {
        ContentValues v = taskValues(t);
        // An explicit lmt wins. Otherwise, when t.lastModified still equals the stored lmtime, the
        // row is stamped now; a different value, such as a synced copy's time, is kept from
        // taskValues.
        if (!AppUtils.isNullOrEmpty(lmt)) v.put("lmtime", lmt);
        // A task read from its row and edited here still carries the row's time; a synced copy brings its own.
        else if (AppUtils.isEqualNullSafe(t.lastModified, strCol("tasks", id, "lmtime"))) v.put("lmtime", nowLmt());
        if (markSync) v.put("syncflag", 1);
        // Runs before the update, because longCol must read the old list from the row; when the
        // old and new lists match, moveTask does nothing.
        moveTask(id, longCol("tasks", id, "tasklist_row_id", -1L), t.listRowId); // another list: the old one's Google copy goes at the next sync
        boolean ok = updateValues("tasks", id, v) > 0;
        // t.rowId and the counter change only when a row was updated.
        if (ok) { t.rowId = id; tasksUpdatedCount++; }
        if (d != null) { d.rowId = id; d.title = t.subject; }
        // Attachments are saved only after a successful update, from the object passed in
        // d.sensitivityTag.
        if (ok && d != null) saveAttachments(3, id, d.sensitivityTag, true);
        return ok;
    }
    public boolean updateTask(Long id, TaskItem t, String lmt, boolean markSync, ItemDetails d) { return updateTask(id.longValue(), t, lmt, markSync, d); }
    public boolean updateTask(long id, TaskItem t, String lmt, int source, boolean keep, boolean markSync, ItemDetails d) { return updateTask(id, t, lmt, markSync, d); }
    public long saveTaskItem(long id, TaskItem t, String lmt, boolean markSync, ItemDetails d) {
        // Falls through to an insert when id is 0 or less or when no row with that id could be
        // updated, so a task deleted meanwhile is saved again as a new row.
        if (id > 0 && updateTask(id, t, lmt, markSync, d)) return id;
        return insertTask(t, t.primaryFolder, lmt, Integer.valueOf(0), d);
    }

    /** Sets a task's status; "olTaskComplete" also stamps the completion date. */
    public boolean setTaskStatus(long id, String status, ItemDetails d) {
        ContentValues v = new ContentValues();
        v.put("status", status);
        // Any status other than 'olTaskComplete' clears DateCompleted to NULL; the completion date
        // is today's day key from formatDateKey.
        v.put("DateCompleted", "olTaskComplete".equals(status) ? AppUtils.formatDateKey(Calendar.getInstance()) : null);
        v.put("lmtime", nowLmt()); v.put("syncflag", 1);
        if (d != null) { d.rowId = id; d.done = "olTaskComplete".equals(status); }
        // updateValues sees 'olTaskComplete' in v and marks the task's reminder done.
        return updateValues("tasks", id, v) > 0;
    }
    public boolean setStatus(long id, String status, ItemDetails d) { return setTaskStatus(id, status, d); }
    public boolean updateTaskDetails(long id, String status, ItemDetails d) { return setTaskStatus(id, status, d); }
    public boolean updateItemDetails(long id, String status, ItemDetails d) { return setTaskStatus(id, status, d); }
    public boolean updateTaskField(Long id, String status, ItemDetails d) { return setTaskStatus(id.longValue(), status, d); }
    /**
     * Writes value into the importance column of that row.
     */
    public boolean updateTaskField(String t, long id, String value, boolean sync) { return setCol(t, id, "importance", value) > 0; }
    /**
     * Each id is saved on its own through setTaskStatus, so each gets its own lmtime, sync flag
     * and reminder handling; not complete means 'olTaskNotStarted'.
     */
    public void setCompleted(ArrayList<Long> ids, boolean done) {
        for (Long id : ids) setTaskStatus(id.longValue(), done ? "olTaskComplete" : "olTaskNotStarted", null);
    }
    public int countTasks() { return (int) countWhere("tasks", "ifnull(deleteflag,0)=0"); }
    /**
     * Deletes the completed tasks the filter shows, then sends message 0 to h when one is given.
     */
    public void clearCompletedTasks(String filterXml, Handler h) { deleteDoneTasks(filterXml, h, null); }
    /** TaskAction's Complete all and Uncomplete all (ClearDoneThread): every task its filter shows takes that status. */
    public int clearDoneTasks(String filterXml, boolean complete, Handler h, ItemDetails d) {
        // The ids are collected before any status changes, and the return is how many tasks the
        // filter covered, whether or not their status actually changed.
        ArrayList<Long> ids = filteredTaskIds(filterXml, false);
        setCompleted(ids, complete);
        return ids.size();
    }
    /** TaskAction's Delete completed: the completed tasks its filter shows. */
    public void clearTasksInCategory(String filterXml, Handler h) {
        // Each delete goes through deleteItem, so each task gets a deleted_items record for sync
        // and loses its reminder rows; no message is sent.
        for (Long id : filteredTaskIds(filterXml, true)) deleteItem("tasks", id.longValue(), false, (ItemDetails) null);
    }
    private ArrayList<Long> filteredTaskIds(String filterXml, boolean doneOnly) {
        return filteredIds("tasks", filterXml, doneOnly ? "status='olTaskComplete'" : null);
    }
    /** The ids, in order, of a table's rows that the filter's categories let through (and the extra where, if any). */
    private ArrayList<Long> filteredIds(String t, String filterXml, String where) {
        ArrayList<String> args = new ArrayList<String>();
        // For tasks, filterWhere's list clause applies as well; the extra where is and-ed last and
        // must carry no '?' marks.
        String w = joinWhere(joinWhere("ifnull(deleteflag,0)=0", filterWhere(filterXml, "tasks".equals(t), args)), where);
        ArrayList<Long> ids = new ArrayList<Long>();
        // Ids come back in ascending _id order.
        Cursor c = sdb().query(t, new String[] {"_id"}, w, args.toArray(new String[0]), null, null, "_id");
        try { while (c.moveToNext()) ids.add(c.getLong(0)); } finally { c.close(); }
        return ids;
    }
    private int deleteDoneTasks(String filterXml, Handler h, ItemDetails d) {
        ArrayList<Long> ids = filteredTaskIds(filterXml, true);
        // Sends message 0 to h after the last delete; the return is how many tasks were selected.
        for (Long id : ids) deleteItem("tasks", id.longValue(), false, d);
        if (h != null) h.sendEmptyMessage(0);
        return ids.size();
    }

    // ---------------------------------------------------------------- field <-> column mapping

    static final String[][] CONTACT_COLUMNS = {
        {"fullName", "FullName"}, {"firstName", "FirstName"}, {"middleName", "MiddleName"}, {"lastName", "LastName"},
        {"orgType", "OrgType"}, {"company", "CompanyName"}, {"jobTitle", "JobTitle"}, {"email1Address", "Email1Address"},
        {"email2Address", "Email2Address"}, {"homePhone", "HomeTelephoneNumber"}, {"workPhone", "BusinessTelephoneNumber"},
        {"mobilePhone", "MobileTelephoneNumber"}, {"homeFax", "HomeFaxNumber"}, {"workFax", "BusinessFaxNumber"},
        {"homeAddress", "HomeAddress"}, {"homeStreet", "HomeAddressStreet"}, {"homeCity", "HomeAddressCity"},
        {"homeState", "HomeAddressState"}, {"homePostalCode", "HomeAddressPostalCode"}, {"homeCountry", "HomeAddressCountry"},
        {"workAddress", "WorkAddress"}, {"workStreet", "BusinessAddressStreet"}, {"workCity", "BusinessAddressCity"},
        {"workState", "BusinessAddressState"}, {"workPostalCode", "BusinessAddressPostalCode"}, {"workCountry", "BusinessAddressCountry"},
        {"webPage", "WebPage"}, {"note", "ContactNote"}, {"title", "Title"}, {"suffix", "Suffix"}, {"email3Address", "Email3Address"},
        {"email1DisplayName", "Email1DisplayName"}, {"email2DisplayName", "Email2DisplayName"}, {"email3DisplayName", "Email3DisplayName"},
        {"imAddress", "IMAddress"}, {"otherStreet", "OtherAddressStreet"}, {"otherCity", "OtherAddressCity"},
        {"otherState", "OtherAddressState"}, {"otherPostalCode", "OtherAddressPostalCode"}, {"otherCountry", "OtherAddressCountry"},
        {"assistantPhone", "AssistantTelephoneNumber"}, {"business2Phone", "Business2TelephoneNumber"},
        {"callbackPhone", "CallbackTelephoneNumber"}, {"carPhone", "CarTelephoneNumber"}, {"companyMainPhone", "CompanyMainTelephoneNumber"},
        {"home2Phone", "Home2TelephoneNumber"}, {"isdnNumber", "ISDNNumber"}, {"otherPhone", "OtherTelephoneNumber"},
        {"otherFax", "OtherFaxNumber"}, {"pagerNumber", "PagerNumber"}, {"primaryPhone", "PrimaryTelephoneNumber"},
        {"radioPhone", "RadioTelephoneNumber"}, {"telexNumber", "TelexNumber"}, {"ttyTddPhone", "TTYTDDTelephoneNumber"},
        {"department", "Department"}, {"officeLocation", "OfficeLocation"}, {"profession", "Profession"},
        {"managerName", "ManagerName"}, {"assistantName", "AssistantName"}, {"nickName", "NickName"}, {"spouse", "Spouse"},
        {"birthday", "Birthday"}, {"anniversary", "Anniversary"}, {"internetFreeBusyAddress", "InternetFreeBusyAddress"},
        {"mailingAddress", "MailingAddress"}, {"mailingStreet", "MailingAddressStreet"}, {"mailingCity", "MailingAddressCity"},
        {"mailingState", "MailingAddressState"}, {"mailingPostalCode", "MailingAddressPostalCode"},
        {"mailingCountry", "MailingAddressCountry"}, {"selectedMailingAddress", "SelectedMailingAddress"},
        {"taskStartDate", "TaskStartDate"}, {"taskCompletedDate", "TaskCompletedDate"}, {"flagRequest", "FlagRequest"},
        {"flagStatus", "FlagStatus"}, {"reminderSet", "reminderset"}, {"reminderTime", "contact_remindertime"},
        {"dueDate", "duedate"}, {"sensitivity", "Sensitivity"}, {"children", "Children"}, {"fileAs", "FileAs"},
        {"hasPicture", "hasPicture"}, {"picture", "ContactPicture"}, {"favorite", "favorite"}, {"categories", "categories"},
        {"attachFiles", "att_files"}, {"deleteFiles", "del_files"}, {"slinkGuids", "sguids"}, {"slinkLinks", "slinks"},
        {"primaryFolderId", "primary_folder_rowid"}, {"rawContactId", "rawcontactid"}, {"lastModifiedTime", "lmtime"},
        {"spareTextOne", "item_guid"}, {"spareTextTwo", "item_share_login"}, {"spareCount", "item_share_mode"},
        {"spareFlag", "item_share_readwrite"}, {"spareTextThree", "item_share_with"}};

    /**
     * Each pair is an EventData field name and the events column it maps to. toValues and
     * fromCursor look the fields up by name through reflection, so a field renamed in EventData
     * drops out of both directions without a compile error.
     */
    static final String[][] EVENT_COLUMNS = {
        {"title", "title"}, {"body", "body"}, {"start", "start"}, {"end", "end"}, {"allDayEvent", "alldayevent"},
        {"location", "location"}, {"importance", "importance"}, {"reminderMinutes", "ReminderMinutesBeforeStart"},
        {"reminderSet", "reminderset"}, {"sensitivity", "Sensitivity"}, {"calendarId", "calid"}, {"recurrenceRule", "rrule"},
        {"isRecurring", "IsRecurring"}, {"originalDate", "OriginalDate"}, {"patternStartDate", "PatternStartDate"},
        {"patternEndDate", "PatternEndDate"}, {"fromTime", "PatternStartTime"}, {"patternDuration", "PatternDuration"},
        {"noEndDate", "NoEndDate"}, {"recurrenceType", "RecurrenceType"}, {"interval", "Interval"}, {"instance", "Instance"},
        {"dayOfMonth", "DayOfMonth"}, {"monthOfYear", "MonthOfYear"}, {"occurrences", "Occurrences"},
        {"dayOfWeekMask", "DayOfWeekMask"}, {"parentId", "ParentRowID"}, {"attendees", "Recipients"}, {"links", "slinks"},
        {"timeZoneStart", "android_tz_start"}, {"timeZoneEnd", "android_tz_end"}, {"busyStatus", "BusyStatus"},
        {"folderId", "primary_folder_rowid"}, {"itemIcon", "item_icon"}, {"attachedFilesXml", "att_files"},
        {"deletedFilesXml", "del_files"}, {"guid", "item_guid"}, {"shareOwner", "item_share_login"}, {"shareWith", "item_share_with"},
        {"shareMode", "item_share_mode"}, {"shareReadWrite", "item_share_readwrite"}, {"lastModifiedTime", "lmtime"},
        {"categories", "categories"}, {"storeId", "storeid"}};

    static void toValues(Object o, String[][] map, ContentValues v) {
        for (String[] m : map) {
            try {
                java.lang.reflect.Field f = findField(o.getClass(), m[0]);
                // A map entry naming a field the object's class lacks is skipped, so one map can
                // serve objects with fewer fields.
                if (f == null) continue;
                Object x = f.get(o);
                // null writes SQL NULL; a Boolean becomes 1 or 0, any Number its long value (so a
                // fractional value loses its fraction), and anything else its toString.
                if (x == null) v.putNull(m[1]);
                else if (x instanceof byte[]) v.put(m[1], (byte[]) x);
                else if (x instanceof Boolean) v.put(m[1], ((Boolean) x).booleanValue() ? 1 : 0);
                else if (x instanceof Number) v.put(m[1], ((Number) x).longValue());
                else v.put(m[1], x.toString());
            } catch (IllegalAccessException e) {
                // An access failure is only logged, and that column is left out of v.
                Logger.log("toValues " + m[0] + ": " + e.getMessage());
            }
        }
    }

    protected void fromCursor(Object o, String[][] map) {
        for (String[] m : map) {
            int i = idx(m[1]);
            try {
                java.lang.reflect.Field f = findField(o.getClass(), m[0]);
                // Entries whose column the current result lacks are skipped, so a partial select
                // fills only the fields it has.
                if (f == null || i < 0) continue;
                Class<?> t = f.getType();
                boolean isNull = cursor.isNull(i);
                // NULL reads as null for text and bytes, 0 for int, -1 for long and false for
                // boolean. A boolean is true for '1' or any text AppUtils.parseBoolean accepts, so
                // both 1 and 'True' columns work. Fields of other types are left unchanged.
                if (t == String.class) f.set(o, isNull ? null : cursor.getString(i));
                else if (t == byte[].class) f.set(o, isNull ? null : cursor.getBlob(i));
                else if (t == int.class) f.setInt(o, isNull ? 0 : cursor.getInt(i));
                else if (t == long.class) f.setLong(o, isNull ? -1L : cursor.getLong(i));
                else if (t == boolean.class) f.setBoolean(o, !isNull && ("1".equals(cursor.getString(i)) || AppUtils.parseBoolean(cursor.getString(i))));
            } catch (IllegalAccessException e) {
                Logger.log("fromCursor " + m[0] + ": " + e.getMessage());
            }
        }
    }

    static java.lang.reflect.Field findField(Class<?> c, String name) {
        // Walks up the superclasses so inherited fields are found; setAccessible lets private
        // fields be read and written. null when no class in the chain declares the name.
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try { java.lang.reflect.Field f = k.getDeclaredField(name); f.setAccessible(true); return f; } catch (NoSuchFieldException e) { /* next class up */ }
        }
        return null;
    }

    // ---------------------------------------------------------------- contacts

    protected boolean loadContactRow(ContactData c, long id) {
        if (!atRow("contacts", id)) return false;
        // The ContactData fields are filled from CONTACT_COLUMNS first, then the row id, folder
        // and links are copied into the names only a Contact carries.
        fromCursor(c, CONTACT_COLUMNS);
        c.extraId = getLong("_id");
        if (c instanceof Contact) { ((Contact) c).rowId = c.extraId; ((Contact) c).folderRowId = c.primaryFolderId; ((Contact) c).linkLinks = c.slinkLinks; }
        return true;
    }
    /**
     * A Contact's own rowId wins when positive; otherwise extraId, which loadContactRow and
     * insertContact set.
     */
    protected long contactId(ContactData c) { return (c instanceof Contact && ((Contact) c).rowId > 0) ? ((Contact) c).rowId : c.extraId; }

    /**
     * Selects by id first, so the cursor ends on this contact; null when no such row exists.
     */
    public Contact getContact(long id, boolean keep) { Contact c = new Contact(); selectRow("contacts", id); return loadContactRow(c, id) ? c : null; }
    public Contact loadContact(long id, boolean keep) { return getContact(id, keep); }
    public boolean loadContact(ContactData c, boolean keep) { return loadContactRow(c, contactId(c)); }
    public boolean readContact(ContactData c, boolean keep) { return loadContactRow(c, contactId(c)); }
    public boolean readContact(ContactData c) { return loadContactRow(c, contactId(c)); }
    public boolean readContactData(ContactData c, boolean keep) { return loadContactRow(c, contactId(c)); }
    public boolean fillContactData(ContactData c, boolean keep) { return loadContactRow(c, contactId(c)); }
    public boolean loadEntity(ContactData c, boolean keep) { return loadContactRow(c, contactId(c)); }
    public boolean loadInto(ContactData c, boolean keep) { return loadContactRow(c, contactId(c)); }

    public long insertContact(ContactData c, long folder, String guids, String links, int source, String lmt, boolean keep, ItemDetails d) {
        ContentValues v = new ContentValues();
        // Every mapped field is written, nulls included, so fields left unset store NULL.
        toValues(c, CONTACT_COLUMNS, v);
        if (guids != null) v.put("sguids", guids);
        if (links != null) v.put("slinks", links);
        if (!AppUtils.isNullOrEmpty(lmt)) v.put("lmtime", lmt);
        // An empty full name is built from the name parts and the company by formatFullName.
        if (AppUtils.isNullOrEmpty(c.fullName)) v.put("FullName", AppUtils.formatFullName(0, c.firstName, c.middleName, c.lastName, c.company));
        // a contact saved from a friend's message keeps the shared item's guid, which later saves look up
        long id = newRow("contacts", v, c.spareTextOne == null && c instanceof Contact ? ((Contact) c).shareUid : c.spareTextOne, folder, d);
        c.extraId = id;
        if (c instanceof Contact) ((Contact) c).rowId = id;
        // Both the contact counter and createdCount rise on each insert.
        contactsAddedCount++; createdCount++;
        if (d != null) d.title = v.getAsString("FullName");
        // ContactEdit passes its attachments in sensitivityTag and a link parent in reminderTime/repeatType.
        if (d != null && id > 0) saveAttachments(4, id, d.sensitivityTag, false);
        // For contacts reminderTime carries the link parent's id and repeatType its view type; a
        // parent id below 0 means no link.
        if (d != null && d.reminderTime >= 0 && id > 0) addLink(d.reminderTime, d.repeatType, 4, id);
        return id;
    }
    public long addContact(ContactData c, long folder, String guids, String links, int source, String lmt, boolean keep, ItemDetails d) { return insertContact(c, folder, guids, links, source, lmt, keep, d); }
    /**
     * Inserts into the contact's own folder with no links, attachments or details.
     */
    public long addContact(ContactData c) { return insertContact(c, c.primaryFolderId, null, null, 0, null, false, null); }

    public boolean updateContact(long id, ContactData c, String guids, String links, int source, String lmt, boolean markSync, ItemDetails d) {
        ContentValues v = new ContentValues();
        toValues(c, CONTACT_COLUMNS, v);
        // An update never changes the contact's guid.
        v.remove("item_guid");
        // the full name follows the name parts, as on insert, unless the contact keeps a full name only (apiLevel 1)
        if (c.apiLevel != 1) v.put("FullName", AppUtils.formatFullName(0, c.firstName, c.middleName, c.lastName, c.company));
        if (guids != null) v.put("sguids", guids);
        if (links != null) v.put("slinks", links);
        // An empty lmt stamps the current time; the desktop import passes the desktop's time
        // instead.
        v.put("lmtime", AppUtils.isNullOrEmpty(lmt) ? nowLmt() : lmt);
        if (markSync) v.put("syncflag", 1);
        boolean ok = updateValues("contacts", id, v) > 0;
        // extraId and both counters change only when a row was updated.
        if (ok) { c.extraId = id; contactsUpdatedCount++; updatedCount++; }
        if (d != null) { d.rowId = id; d.title = v.getAsString("FullName"); }
        if (ok && d != null) saveAttachments(4, id, d.sensitivityTag, true);
        return ok;
    }

    public byte[] getContactPhoto(long id) {
        // null when the row is missing or holds no picture.
        Cursor c = sdb().query("contacts", new String[] {"ContactPicture"}, "_id=?", new String[] {Long.toString(id)}, null, null, null);
        try { return (c.moveToFirst() && !c.isNull(0)) ? c.getBlob(0) : null; } finally { c.close(); }
    }
    /**
     * Stored as 'True' or 'False' text.
     */
    public boolean setFavorite(String t, long id, boolean fav) { return setCol(t, id, "favorite", fav ? "True" : "False") > 0; }
    public boolean setFavorite(String t, Long id, boolean fav) { return setFavorite(t, id.longValue(), fav); }
    public boolean updateContactFlag(String t, long id, boolean fav) { return setFavorite(t, id, fav); }
    /** A contact's flag cleared ("0") or completed ("1") ends its reminder, as the contact editor's Clear does; the changed time drops its reminder rows (updateValues). */
    public boolean setFlagStatus(String t, long id, String status) {
        ContentValues v = new ContentValues(); v.put("FlagStatus", status);
        // For other tables, or any other status, only FlagStatus is written.
        if ("contacts".equals(t) && ("0".equals(status) || "1".equals(status))) { v.put("reminderset", "False"); v.put("contact_remindertime", ContactFlag.NO_REMINDER); }
        return updateValues(t, id, v) > 0;
    }
    public boolean updateFlagStatus(String t, long id, String status) { return setFlagStatus(t, id, status); }
    public boolean updateFlagStatus(String t, Long id, String status) { return setFlagStatus(t, id.longValue(), status); }
    public boolean updateContactFlag(String t, Long id, String request, String status, String start, String due, String reminderSet, String reminderTime) {
        ContentValues v = new ContentValues();
        v.put("FlagRequest", request); v.put("FlagStatus", status); v.put("TaskStartDate", start); v.put("duedate", due);
        // A changed contact_remindertime drops the contact's reminder rows through updateValues,
        // so a new flag time rings anew.
        v.put("reminderset", reminderSet); v.put("contact_remindertime", reminderTime); v.put("lmtime", nowLmt());
        return updateValues(t, id.longValue(), v) > 0;
    }
    /**
     * Mobile numbers are joined with ';', e-mail addresses with ','.
     */
    public String getMobileNumbers(String rowIds) { return joinColumn("MobileTelephoneNumber", rowIds, ";"); }
    public String getEmails(String rowIds) { return joinColumn("Email1Address", rowIds, ","); }

    protected String joinColumn(String col, String rowIds, String sep) {
        StringBuilder b = new StringBuilder();
        if (AppUtils.isNullOrEmpty(rowIds)) return "";
        // rowIds is a comma list of contact ids; blank entries are skipped and an id that does not
        // parse becomes -1, which matches no row. Example: '3,,7' where only contact 7 has a value
        // gives just that value.
        for (String id : rowIds.split(",")) {
            if (id.trim().length() == 0) continue;
            String v = strCol("contacts", parseLongSafe(id, -1L), col);
            if (!AppUtils.isNullOrEmpty(v)) { if (b.length() > 0) b.append(sep); b.append(v); }
        }
        return b.toString();
    }

    static long parseLongSafe(String s, long def) {
        try { return s == null ? def : Long.parseLong(s.trim()); } catch (NumberFormatException e) { return def; }
    }

    // ---------------------------------------------------------------- events

    protected boolean loadEventRow(EventData e, long id) {
        if (!atRow("events", id)) return false;
        // The mapped fields come from the row under the cursor, which atRow has selected when id
        // is positive.
        fromCursor(e, EVENT_COLUMNS);
        // The stored zones are read under both names the callers use (the editors' startTimeZone/endTimeZone).
        e.startTimeZone = e.timeZoneStart; e.endTimeZone = e.timeZoneEnd;
        // id mirrors rowId, so either name gives the row.
        e.rowId = getLong("_id"); e.id = e.rowId;
        return true;
    }

    public EventData getEvent(long id, boolean keep) { EventData e = new EventData(); selectRow("events", id); return loadEventRow(e, id) ? e : null; }
    /**
     * Prefers the exception row stored for that occurrence; when there is none it returns the
     * series row itself.
     */
    public EventData getEvent(long id, String originalDate, boolean keep) {
        EventData ex = getExceptionEvent(id, originalDate, keep);
        return ex != null ? ex : getEvent(id, keep);
    }
    public EventData getExceptionEvent(long parentId, String originalDate, boolean keep) {
        // An exception is a row whose ParentRowID is the series and whose OriginalDate equals the
        // occurrence's; a null originalDate looks for ''.
        long id = firstId("events", "ParentRowID=? and OriginalDate=?", Long.toString(parentId), originalDate == null ? "" : originalDate);
        return id < 0 ? null : getEvent(id, keep);
    }
    public long findExceptionRowId(long parentId, String draftKey, String originalDate) {
        return firstId("events", "ParentRowID=? and OriginalDate=?", Long.toString(parentId), originalDate == null ? "" : originalDate);
    }
    public String getExceptionDates(long parentId, String tz) {
        StringBuilder b = new StringBuilder();
        // The OriginalDate of each exception of the series, sorted and comma-joined; '' when there
        // are none.
        Cursor c = sdb().query("events", new String[] {"OriginalDate"}, "ParentRowID=?", new String[] {Long.toString(parentId)}, null, null, "OriginalDate");
        try { while (c.moveToNext()) { if (b.length() > 0) b.append(','); b.append(c.getString(0)); } } finally { c.close(); }
        return b.toString();
    }
    public boolean readEvent(EventData e, boolean keep) { return loadEventRow(e, e.rowId); }
    public boolean readEvent(EventData e, boolean keep, boolean a, boolean b) { return loadEventRow(e, e.rowId); }
    public boolean readEventData(EventData e, boolean keep) { return loadEventRow(e, e.rowId); }
    /** The row selectRow chose (the web event form reloads a series this way), not the one e was loaded from. */
    public boolean loadEventData(EventData e, boolean keep, boolean a, boolean b) { return loadEventRow(e, -1L); }
    public boolean loadEntity(EventData e, boolean keep) { return loadEventRow(e, e.rowId); }
    public boolean loadInto(EventData e, boolean keep) { return loadEventRow(e, e.rowId); }

    protected ContentValues eventValues(EventData e) {
        ContentValues v = new ContentValues();
        // The editors' startTimeZone and endTimeZone are copied onto the mapped fields first, so
        // toValues writes them; null editor values keep the zones the object already had.
        if (e.startTimeZone != null) e.timeZoneStart = e.startTimeZone;
        if (e.endTimeZone != null) e.timeZoneEnd = e.endTimeZone;
        toValues(e, EVENT_COLUMNS, v);
        // lmtime comes from lastModifiedTime through the map; only an empty one is replaced with
        // now.
        if (AppUtils.isNullOrEmpty(e.lastModifiedTime)) v.put("lmtime", nowLmt());
        return v;
    }

    public long insertEvent(EventData e) { return insertEvent(e, e.folderId, null, 0, null, -1, false, null, null); }
    public long insertEvent(EventData e, long folder, String lmt, int source, Handler h, int calId, boolean keep, MessageEntity me, ItemDetails d) {
        ContentValues v = eventValues(e);
        if (!AppUtils.isNullOrEmpty(lmt)) v.put("lmtime", lmt);
        // e.guid becomes the guid, or newRow makes one when it is empty.
        long id = newRow("events", v, e.guid, folder, d);
        if (id > 0 && e.parentId > 0 && !AppUtils.isEmpty(e.originalDate)) { // an occurrence kept as its own row: the series' reminder row for its date becomes its own, state kept, under its title; moved (start or minutes), it rings anew
            String[] of = {Long.toString(e.parentId), e.originalDate};
            // A start beginning with originalDate keeps the occurrence on its day, and equal
            // reminder minutes keep its reminder time; then the series' row moves to the new row
            // with OriginalDate cleared, so it belongs to the exception itself.
            if (AppUtils.nullToEmpty(e.start).startsWith(e.originalDate) && AppUtils.isEqualNullSafe(e.reminderMinutes, strCol("events", e.parentId, "ReminderMinutesBeforeStart")))
                sdb().execSQL("update notifications set itemid=?, title=?, OriginalDate='' where itemid=? and itemtype='0' and OriginalDate=?", new Object[] {id, e.title, of[0], of[1]});
            // After a move this finds nothing; when the occurrence was moved, it removes the
            // series' row for that date, and the exception gets its own row at the next rebuild.
            sdb().delete("notifications", "itemid=? and itemtype='0' and OriginalDate=?", of);
        }
        // The row id, id and counter are set even when the insert returned -1.
        e.rowId = id; e.id = id; eventsAddedCount++;
        // VCEventpad passes its attachments in sensitivityTag and a link parent in reminderTime/repeatType, as ContactEdit does.
        if (d != null && id > 0) saveAttachments(2, id, d.sensitivityTag, false);
        // reminderTime carries the link parent's id here; below 0 means no link.
        if (d != null && d.reminderTime >= 0 && id > 0) addLink(d.reminderTime, d.repeatType, 2, id);
        return id;
    }
    public long insertItem(EventData e, long folder, String lmt, int source, Handler h, int calId, boolean keep, String x, ItemDetails d) {
        return insertEvent(e, folder, lmt, source, h, calId, keep, null, d);
    }
    public boolean updateEvent(long id, EventData e, boolean markSync, ItemDetails d) {
        ContentValues v = eventValues(e);
        // An update never changes the guid and always stamps the current time, whatever
        // e.lastModifiedTime holds.
        v.remove("item_guid");
        v.put("lmtime", nowLmt());
        if (markSync) v.put("syncflag", 1);
        boolean ok = updateValues("events", id, v) > 0;
        if (ok) { e.rowId = id; eventsUpdatedCount++; }
        if (d != null) { d.rowId = id; d.title = e.title; }
        // Attachments are saved only after a successful update.
        if (ok && d != null) saveAttachments(2, id, d.sensitivityTag, true);
        return ok;
    }
    public boolean updateItem(long id, EventData e, boolean markSync, Handler h, ItemDetails d) { return updateEvent(id, e, markSync, d); }
    public long saveItem(String x, String xml, int a, int b, String y, int c, boolean keep, EventData e, ItemDetails d) {
        // Updates when e.rowId is positive and that row could be updated, otherwise inserts into
        // e.folderId; the return is the row id used.
        return e.rowId > 0 && updateEvent(e.rowId, e, true, d) ? e.rowId : insertEvent(e, e.folderId, null, 0, null, -1, keep, null, d);
    }
    public long saveItem(String x, String xml, int a, int b, String y, int c, boolean keep, boolean k2, EventData e, ItemDetails d) {
        return saveItem(x, xml, a, b, y, c, keep, e, d);
    }
    public long insertEventFromXml(String x, String xml, long folder, long id, String lmt, int source, boolean keep, MessageEntity me, ItemDetails d) {
        EventData e = new EventData();
        // The XML is parsed into a new object, so nothing of an earlier EventData carries over.
        e.loadFromXml(context, xml, false);
        return insertEvent(e, folder, lmt, source, null, -1, keep, me, d);
    }
    public long addEventFromXml(String x, String xml, long folder, long id, String lmt, int source, boolean keep, MessageEntity me, ItemDetails d) {
        return insertEventFromXml(x, xml, folder, id, lmt, source, keep, me, d);
    }
    public int updateEventFromXml(String x, String xml, long folder, long id, String lmt, int source, boolean keep, boolean k2, MessageEntity me, ItemDetails d) {
        EventData e = new EventData();
        e.loadFromXml(context, xml, false);
        // Without a positive id the row is found by the event's guid; with no match the event is
        // inserted. Either way the return is 1 for success and 0 for failure.
        long row = id > 0 ? id : getRowIdByGuid("events", e.guid);
        if (row <= 0) return insertEvent(e, folder, lmt, source, null, -1, keep, me, d) > 0 ? 1 : 0;
        return updateEvent(row, e, true, d) ? 1 : 0;
    }
    /**
     * Deletes the series' exception rows, those whose ParentRowID is id.
     */
    public void clearEventDetails(String t, long id) { sdb().delete(t, "ParentRowID=?", new String[] {Long.toString(id)}); }
    public void resetItem(String t, long id) { setCol(t, id, "remindersent", "False"); }
    public boolean setItemDeleted(String t, long id) { return deleteItem(t, id, false, (ItemDetails) null); }
    public int countByGuid(String t, String guid) { return (int) countWhere(t, "item_guid=?", guid == null ? "" : guid); }
    public boolean pasteTask(long id, String date, boolean copy) {
        // false when the task does not exist.
        TaskItem t = getTask(id, false);
        if (t == null) return false;
        t.setDueDate(date);
        // A copy takes a new guid and the new due date and is inserted; otherwise the task itself
        // is moved to that date.
        if (copy) { t.guid = null; return insertTask(t, t.primaryFolder, null, Integer.valueOf(0), null) > 0; }
        return updateTask(id, t, null, true, null);
    }
    /** The event (or, when copy, a new one like it; when a cut occurrence of a series, that occurrence as its own row) put to start at newStart, a date (at its own time of day) or a date and time, keeping its length. */
    public boolean pasteEvent(EventEntity ev, String orgTime, String newStart, boolean copy) {
        EventData e = getEvent(ev.rowId, false);
        // Needs a non-empty newStart and a stored start of at least twelve characters
        // (yyyyMMddHHmm).
        if (e == null || AppUtils.isEmpty(newStart) || AppUtils.isEmpty(e.start) || e.start.length() < 12) return false;
        // An eight-character newStart is a day key and takes the event's own time of day from
        // characters 8 to 12 of its start; longer text is cut to its first twelve characters.
        String start = newStart.length() == 8 ? newStart + e.start.substring(8, 12) : newStart.substring(0, 12);
        Calendar end = AppUtils.parseDateKey(start);
        // The end keeps the old length in whole minutes. Example: an event from 10:00 to 11:30
        // moved to start at 14:00 ends at 15:30.
        end.add(Calendar.MINUTE, (int) ((AppUtils.parseDateKey(e.end).getTimeInMillis() - AppUtils.parseDateKey(e.start).getTimeInMillis()) / 60000));
        e.start = start; e.end = AppUtils.formatDateTimeNoSeconds(end);
        if (copy) { e.guid = null; return insertEvent(e) > 0; }
        if (e.isRecurring() && !AppUtils.isEmpty(orgTime)) { // as the editor's Paste and edit moves it: an exception row, the series stays
            // The exception row keeps the series as its parent, drops its own ids and recurrence,
            // and records orgTime as the occurrence it replaces; insertEvent then hands it the
            // series' reminder row for that date.
            e.parentId = e.rowId; e.clearIds(); e.clearRecurrence(); e.originalDate = orgTime; return insertEvent(e) > 0; }
        return updateEvent(e.rowId, e, true, null);
    }
    public void loadExceptionEvents(ItemAttachments owner, long parentId) {
        // The series' exceptions in occurrence order become the current cursor.
        runQuery("select * from events where ParentRowID=? order by OriginalDate", Long.toString(parentId));
    }

    /** Events starting between two date keys, recurring masters included, into the cursor. */
    public void queryEvents(String startKey, String endKey, boolean all, boolean incTasks, int firstDay, long parentId, long calendarId) {
        currentTable = "events";
        // An event overlaps the range when it starts before the end and ends on or after the
        // start; recurring series are all included so the caller can expand them.
        String where = "ifnull(deleteflag,0)=0 and ((start < ? and end >= ?) or IsRecurring='True')";
        ArrayList<String> args = new ArrayList<String>();
        // Appending '9999' to the end key reaches past any time of that last day. Example: an end
        // key of yyyyMMdd becomes yyyyMMdd9999, which sorts after every yyyyMMddHHmm start on that
        // day.
        args.add(endKey + "9999"); args.add(startKey);
        // A parentId or calendarId below 0 adds no condition.
        if (parentId >= 0) { where += " and _id=?"; args.add(Long.toString(parentId)); }
        if (calendarId >= 0) { where += " and calid=?"; args.add(Long.toString(calendarId)); }
        runQuery("select * from events where " + where + " order by start", args.toArray(new String[0]));
    }
    /** Tasks (itemtype 1) due, or completed, in the range and flagged contacts (itemtype 2, a cleared flag's dates left aside), with the columns getCalendarItems reads. */
    public void queryTasksAndContacts(String startKey, String endKey, boolean all, int crit, boolean overdue, long calId, int criteria, boolean byCompleted) {
        currentTable = "tasks";
        // byCompleted places tasks by their completion date instead of their due date.
        String dateCol = byCompleted ? "DateCompleted" : "duedate";
        String common = ", primary_folder_rowid, entryid, slinks, item_share_mode, item_share_readwrite, att_files, 'True' as alldayevent";
        // due dates are day keys (yyyyMMdd), so the range starts at the first day's key
        String from = startKey.substring(0, 8);
        // Both halves of the union return the same column list, so the calendar reads one shape;
        // tasks use dateCol for start and end, contacts their duedate. With overdue, open tasks
        // before the range are included too, and the argument array grows from four values to five
        // to match the extra '?'.
        runQuery("select _id, title, " + dateCol + " as start, " + dateCol + " as end, status, importance, categories, reminderset, DateCompleted,"
                + " IsRecurring, tasklist_row_id, item_icon" + common + ", 1 as itemtype from tasks where ifnull(deleteflag,0)=0 and ("
                + dateCol + " between ? and ?" + (overdue ? " or (" + dateCol + " < ? and ifnull(status,'') <> 'olTaskComplete')" : "")
                + ") union all select _id, FullName, duedate, duedate, FlagStatus, '', categories, reminderset, TaskCompletedDate,"
                + " null, null, null" + common + ", 2 from contacts where ifnull(deleteflag,0)=0 and ifnull(FlagStatus,'') <> '0' and duedate between ? and ?",
                overdue ? new String[] {from, endKey, from, from, endKey} : new String[] {from, endKey, from, endKey});
    }
    public void addAndroidEvents(String startKey, String endKey, ArrayList<EventItem> out, String search) {
        try {
            // The Instances URI takes the range as begin and end millis appended to its path.
            Uri.Builder b = CalendarContract.Instances.CONTENT_URI.buildUpon();
            android.content.ContentUris.appendId(b, AppUtils.parseDate2(startKey).getTimeInMillis());
            // Adding a day to the end key's start millis makes the range take in that whole last
            // day.
            android.content.ContentUris.appendId(b, AppUtils.parseDate2(endKey).getTimeInMillis() + 86400000L);
            // search matches the title with like; null returns every instance in the range.
            Cursor c = context.getContentResolver().query(b.build(), new String[] {"event_id", "title", "begin", "end", "allDay"},
                    search == null ? null : "title like ?", search == null ? null : new String[] {"%" + search + "%"}, "begin");
            if (c == null) return;
            try {
                while (c.moveToNext()) {
                    // the provider keeps an all-day event from midnight to midnight UTC
                    TimeZone z = c.getInt(4) == 1 ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault();
                    Calendar s = Calendar.getInstance(z); s.setTimeInMillis(c.getLong(2));
                    Calendar e = Calendar.getInstance(z); e.setTimeInMillis(c.getLong(3));
                    // Each instance becomes an EventItem with the provider's event id, its times
                    // formatted without seconds and allDay 1 read as 'True'.
                    out.add(new EventItem(c.getLong(0), AppUtils.formatDateTimeNoSeconds(s), AppUtils.formatDateTimeNoSeconds(e), c.getString(1),
                            c.getInt(4) == 1 ? "True" : "False", 3, "olImportanceNormal", "False", null, null, null));
                }
            } finally { c.close(); }
        } catch (SecurityException ex) {
            // Without calendar permission the provider throws SecurityException; it is logged and
            // out keeps what was added before.
            Logger.log("addAndroidEvents: " + ex.getMessage());
        }
    }
    public int getExportCount() { return (int) countWhere("events", "ifnull(deleteflag,0)=0"); }
    public int getExportRecordCount() { return (int) countWhere("contacts", "ifnull(deleteflag,0)=0"); }

    // ---------------------------------------------------------------- deleting items

    /** Deletes an item row and remembers it in deleted_items so the next sync removes it on the peer too. */
    public boolean deleteItem(String t, long id, boolean keepFiles, ItemDetails d) {
        // guid and entryid are read before the row goes, so the deleted_items record can name the
        // item to the peer.
        String guid = strCol(t, id, "item_guid");
        String entry = strCol(t, id, "entryid");
        ContentValues v = new ContentValues();
        v.put("itemtype", t); v.put("itemid", id); v.put("item_guid", guid); v.put("entryid", entry); v.put("lmtime", nowLmt());
        // The record is written even when no row matches id.
        sdb().insert("deleted_items", null, v);
        // An event takes its exception rows with it; a task's Google maps are deleted or marked
        // for deletion on Google.
        if ("events".equals(t)) clearEventDetails(t, id);
        if ("tasks".equals(t)) dropTaskMaps("vc_task_id=?", Long.toString(id));
        int type = notificationType(t); // an item of the calendar's, with a reminder
        if (type >= 0) // its reminder goes with it, from the alarm, the reminder list and widget
            sdb().delete("notifications", "itemid=? and itemtype=?", new String[] {Long.toString(id), Integer.toString(type)});
        // The row is removed last, through deleteById, which sets the widget flag.
        boolean ok = deleteById(t, id) > 0;
        if (d != null) d.rowId = id;
        // deletedCount rises only when a row was removed.
        if (ok) deletedCount++;
        return ok;
    }
    public boolean deleteItem(String t, Long id, boolean keep, ItemDetails d) { return deleteItem(t, id.longValue(), keep, d); }
    /** The lists' Priority action (TaskListSetPriorityTask, TaskTreeSetPriorityTask): the task takes that importance. */
    public boolean setItemImportance(String t, Long id, String importance, boolean sync) {
        ContentValues v = new ContentValues(); v.put("importance", importance); v.put("lmtime", nowLmt()); if (sync) v.put("syncflag", 1);
        return updateValues(t, id.longValue(), v) > 0;
    }
    public boolean deleteItem(String t, long id) { return deleteItem(t, id, false, (ItemDetails) null); }
    public boolean deleteItem(String t, long id, String x, boolean a, boolean b, long machine, boolean c) { return deleteItem(t, id, false, (ItemDetails) null); }
    public boolean deleteItemRow(String t, long id, String x, boolean a, boolean b, long machine, boolean c) { return deleteItem(t, id, false, (ItemDetails) null); }
    public boolean deleteRecord(String t, long id, boolean keep, ItemDetails d) { return deleteItem(t, id, keep, d); }
    public boolean deleteRow(String t, long id, boolean keep, ItemDetails d) { return deleteItem(t, id, keep, d); }
    public boolean deleteRow(String t, long id, boolean keep, DeleteStatus s) {
        boolean ok = deleteItem(t, id, keep, (ItemDetails) null);
        // s.deleted reports whether a row was removed.
        if (s != null) s.deleted = ok;
        return ok;
    }
    public void clearDeletedItems(String t) { sdb().delete("deleted_items", "itemtype=?", new String[] {t}); }
    public void queryDeletedItems(String t, String since) {
        // lmtime>=since compares text, so since must be in the same yyyyMMddHHmmss form; a null
        // since lists every deletion of that table.
        runQuery("select * from deleted_items where itemtype=? and lmtime>=?", t, since == null ? "" : since);
    }
    /** The deletion the cursor stands on (queryDeletedItems), as the peer reads it. */
    public String getDeletedItemXml(String t) {
        return AppUtils.wrapXMLField("deleted", AppUtils.wrapXMLField("item_guid", getString("item_guid")) + AppUtils.wrapXMLField("entryid", getString("entryid")));
    }
    public String getDeleteXml(String t) { return getDeletedItemXml(t); }
    /** A folder's items, or with group those of the group's folders, as getGroupItemCount counts them. */
    public int deleteRecords(Handler h, String t, long folder, boolean group) {
        // With group, folder is a group id and the items of all its folders are deleted. No
        // deleted_items records are written, so a peer is not told of these deletes.
        int n = sdb().delete(t, group ? "primary_folder_rowid in (select _id from sync_folder where primary_folder_rowid=?)" : "primary_folder_rowid=?", new String[] {Long.toString(folder)});
        int type = notificationType(t); // their reminders go with them, from the reminder list and widget, as deleteItem's do
        // Removes reminder rows of type t whose item no longer exists, which also clears any left
        // behind earlier.
        if (type >= 0) sdb().delete("notifications", "itemtype=? and itemid not in (select _id from " + t + ")", new String[] {Integer.toString(type)});
        markWidgetsChanged(t);
        // Message 0 goes to h after the delete.
        if (h != null) h.sendEmptyMessage(0);
        return n;
    }
    public void setItemIcon(String t, long id, String icon) { setCol(t, id, "item_icon", icon); }
    public void setIcon(String t, Long id, String icon) { setItemIcon(t, id.longValue(), icon); }

    // ---------------------------------------------------------------- categories

    public String getCategoryColor(String name) {
        // A null name looks for ''.
        Cursor c = sdb().query("categories", new String[] {"olcolorcode"}, "name=?", new String[] {name == null ? "" : name}, null, null, null);
        // '' when the category is unknown or has no colour.
        try { return (c.moveToFirst() && !c.isNull(0)) ? c.getString(0) : ""; } finally { c.close(); }
    }
    public GroupItem getCategory(long id) {
        Cursor c = rawQuery("select _id, name, olcolorcode from categories where _id=?", Long.toString(id));
        try {
            if (!c.moveToFirst()) return null;
            // null when no category has that id.
            GroupItem g = new GroupItem(); g.rowId = c.getLong(0); g.displayName = c.getString(1); g.colorCode = c.getString(2); return g;
        } finally { c.close(); }
    }
    public long insertCategory(String name, String color, ItemDetails d) {
        ContentValues v = new ContentValues(); v.put("name", name); v.put("olcolorcode", color);
        // Categories get a guid, lmtime and sync flag like items; a folder of 0 adds none.
        return newRow("categories", v, null, 0, d);
    }
    public long insertCategory(GroupItem g, String guid, String lmt, int source, ItemDetails d) {
        ContentValues v = new ContentValues(); v.put("name", g.displayName); v.put("olcolorcode", g.colorCode);
        if (!AppUtils.isNullOrEmpty(lmt)) v.put("lmtime", lmt);
        long id = newRow("categories", v, guid, 0, d);
        g.rowId = id; return id;
    }
    public boolean updateCategory(long id, String name, String color, ItemDetails d) {
        // The old name is read before the update, so items still naming it can be renamed after a
        // successful write.
        String old = strCol("categories", id, "name");
        ContentValues v = new ContentValues(); v.put("name", name); v.put("olcolorcode", color); v.put("lmtime", nowLmt()); v.put("syncflag", 1);
        boolean ok = updateValues("categories", id, v) > 0;
        // Items are renamed only when the name really changed.
        if (ok && old != null && !old.equals(name)) renameCategoryInItems(old, name);
        if (d != null) { d.rowId = id; d.title = name; }
        return ok;
    }
    public boolean updateCategory(Long id, String name, String color, ItemDetails d) { return updateCategory(id.longValue(), name, color, d); }
    public boolean updateCategory(long machine, long id, GroupItem g, String guid, String lmt, String deleted, int source, ItemDetails d) {
        return updateCategory(id, g.displayName, g.colorCode, d);
    }
    protected void renameCategoryInItems(String oldName, String newName) {
        for (String t : new String[] {"notes", "tasks", "contacts", "events"}) {
            // Each list is wrapped in commas, ', old,' and ',old,' are replaced with the new name,
            // and the outer commas are trimmed; only rows holding old as a whole name are touched.
            // Example: renaming Work to Job turns 'Home, Work' into ',Home, Job,' and then 'Home,
            // Job'. Raw SQL leaves the items' lmtime and syncflag as they were.
            sdb().execSQL("update " + t + " set categories = trim(replace(replace(',' || categories || ',', ?, ?), ?, ?), ',') where (',' || replace(ifnull(categories,''), ', ', ',') || ',') like ?",
                    new Object[] {", " + oldName + ",", ", " + newName + ",", "," + oldName + ",", "," + newName + ",", "%," + oldName + ",%"});
        }
    }
    public void loadCategories(ArrayList<? super ContactRow> out) {
        // Only categories not flagged deleted, sorted case-insensitively; rows are appended to
        // out, which is not cleared first.
        Cursor c = rawQuery("select _id, name, olcolorcode from categories where ifnull(deleteflag,0)=0 order by name COLLATE NOCASE");
        try {
            while (c.moveToNext()) {
                ContactRow r = new ContactRow();
                r.rowId = c.getLong(0); r.name = c.getString(1); r.displayName = r.name; r.colorCode = c.getString(2);
                out.add(r);
            }
        } finally { c.close(); }
    }

    public String categoriesFromIds(String ids) {
        StringBuilder b = new StringBuilder();
        if (AppUtils.isNullOrEmpty(ids)) return "";
        // Ids that do not resolve are skipped; names are joined with ',' and no space.
        for (String id : ids.split(",")) {
            String n = strCol("categories", parseLongSafe(id, -1L), "name");
            if (n != null) { if (b.length() > 0) b.append(','); b.append(n); }
        }
        return b.toString();
    }
    public String resolveCategories(String ids) { return categoriesFromIds(ids); }
    public String getCategoryIds(long machine) { return idList("categories", "ifnull(deleteflag,0)=0"); }
    public int countCategories(long machine) { return (int) countWhere("categories", "ifnull(deleteflag,0)=0"); }
    public String getCategoriesText() {
        StringBuilder b = new StringBuilder();
        Cursor c = rawQuery("select name from categories where ifnull(deleteflag,0)=0 order by name");
        try { while (c.moveToNext()) { if (b.length() > 0) b.append(','); b.append(c.getString(0)); } } finally { c.close(); }
        return b.toString();
    }
    public boolean updateCategories(String t, long id, String cats, boolean markSync) {
        ContentValues v = new ContentValues(); v.put("categories", cats); v.put("lmtime", nowLmt());
        if (markSync) v.put("syncflag", 1);
        return updateValues(t, id, v) > 0;
    }
    public void fetchItemCategories(String t, String where, String rowId) {
        // An empty t means contacts; rowId is parsed, and text that does not parse becomes -1,
        // which matches no row.
        String cats = strCol(AppUtils.isNullOrEmpty(t) ? "contacts" : t, parseLongSafe(rowId, -1L), "categories");
        runQuery("select _id, name, olcolorcode from categories where (',' || ? || ',') like ('%,' || name || ',%')", cats == null ? "" : cats);
    }
    public int getItemColor(long contactId) {
        // The first category's colour text is turned into a colour value by CategoryInfo.
        return CategoryInfo.getDefaultColorByName(getCategoryColor(firstCategory(strCol("contacts", contactId, "categories"))));
    }

    // ---------------------------------------------------------------- folders (sync_folder) and groups (sync_group)

    protected FolderEntity readFolder(Cursor c) {
        FolderEntity f = new FolderEntity(null, null);
        // getColumnIndexOrThrow makes a result lacking any of these columns throw
        // IllegalArgumentException, so the cursor must come from a select * on sync_folder.
        f.rowId = c.getLong(c.getColumnIndexOrThrow("_id"));
        f.machineRowId = c.getLong(c.getColumnIndexOrThrow("machine_rowid"));
        f.folderEntryId = c.getString(c.getColumnIndexOrThrow("folder_entryid"));
        f.displayName = c.getString(c.getColumnIndexOrThrow("folder_display_name"));
        f.folderName = c.getString(c.getColumnIndexOrThrow("folder_name"));
        f.folderPath = c.getString(c.getColumnIndexOrThrow("folder_path"));
        f.storeId = c.getString(c.getColumnIndexOrThrow("storeid"));
        f.lastSyncTime = c.getString(c.getColumnIndexOrThrow("last_sync_time"));
        f.itemType = c.getString(c.getColumnIndexOrThrow("itemtype"));
        f.lmt = c.getString(c.getColumnIndexOrThrow("lmtime"));
        f.primaryFolderId = c.getLong(c.getColumnIndexOrThrow("primary_folder_rowid"));
        f.serverType = c.getInt(c.getColumnIndexOrThrow("server_type"));
        return f;
    }
    protected FolderItem toItem(FolderEntity f) {
        FolderItem i = new FolderItem();
        // FolderItem's duplicate names (rowId and id, folderName and name, displayName and title,
        // itemType and tableName) are filled with the same values.
        i.rowId = f.rowId; i.id = f.rowId; i.folderName = f.folderName; i.displayName = f.displayName; i.itemType = f.itemType;
        i.lastSyncTime = f.lastSyncTime; i.machineRowId = f.machineRowId; i.primaryFolderId = f.primaryFolderId; i.title = f.displayName;
        i.tableName = f.itemType; i.name = f.folderName; i.folderEntryId = f.folderEntryId; i.storeId = f.storeId;
        i.folderPath = f.folderPath; i.lmt = f.lmt; i.serverType = f.serverType;
        return i;
    }
    protected ContentValues folderValues(FolderEntity f) {
        ContentValues v = new ContentValues();
        v.put("machine_rowid", f.machineRowId); v.put("folder_entryid", f.folderEntryId); v.put("folder_display_name", f.displayName);
        v.put("folder_name", f.folderName); v.put("folder_path", f.folderPath); v.put("storeid", f.storeId);
        v.put("last_sync_time", f.lastSyncTime); v.put("itemtype", f.itemType); v.put("lmtime", f.lmt);
        v.put("primary_folder_rowid", f.primaryFolderId); v.put("server_type", f.serverType);
        return v;
    }
    public void loadFolders(ArrayList<? super FolderItem> out, String itemType) { loadFolders(out, -1L, itemType); }
    public void loadFolders(ArrayList<? super FolderItem> out, long machine, String itemType) {
        // '1=1' lets the optional parts be appended with ' and'; an empty itemType or a negative
        // machine drops its condition.
        String where = "1=1"; ArrayList<String> args = new ArrayList<String>();
        if (!AppUtils.isNullOrEmpty(itemType)) { where += " and itemtype=?"; args.add(itemType); }
        if (machine >= 0) { where += " and machine_rowid=?"; args.add(Long.toString(machine)); }
        Cursor c = sdb().query("sync_folder", null, where, args.toArray(new String[0]), null, null, "folder_display_name");
        // Folders are appended to out in display-name order.
        try { while (c.moveToNext()) out.add(toItem(readFolder(c))); } finally { c.close(); }
    }
    /** The sync groups, as group rows: a group stands as its own primary folder and takes folders of any machine. */
    public void loadFolders(ArrayList<? super FolderItem> out) {
        Cursor c = rawQuery("select _id, itemtype, group_name from sync_group order by group_name");
        try {
            while (c.moveToNext()) {
                FolderItem g = new FolderItem(null, c.getString(1));
                // Group rows carry the group's own id as rowId, id and primaryFolderId.
                g.rowId = g.id = g.primaryFolderId = c.getLong(0); g.machineRowId = -1L; g.tableName = g.itemType;
                g.folderName = g.displayName = g.title = g.name = c.getString(2);
                out.add(g);
            }
        } finally { c.close(); }
    }
    /** The folders of that type in a sync group; with -1, those in none. */
    public void loadGroupFolders(ArrayList<? super FolderItem> out, long group, String itemType) {
        Cursor c = rawQuery("select * from sync_folder where itemtype=? and primary_folder_rowid=? order by folder_display_name", itemType, Long.toString(group));
        try { while (c.moveToNext()) out.add(toItem(readFolder(c))); } finally { c.close(); }
    }
    public void loadFolders(String itemType) { currentTable = "sync_folder"; runQuery("select * from sync_folder where itemtype=?", itemType); }
    public void loadGroups(ArrayList<FolderItem> out, String itemType) { loadFolders(out, itemType); }
    public void loadAvailableFolders(ArrayList<FolderItem> out, long machine, long group, String itemType) { loadFolders(out, machine, itemType); }
    public FolderEntity loadFolder(long id) {
        Cursor c = rawQuery("select * from sync_folder where _id=?", Long.toString(id));
        try { return c.moveToFirst() ? readFolder(c) : null; } finally { c.close(); }
    }
    public long loadFolderByEntryId(FolderEntity f, long machine, String entryId) {
        Cursor c = rawQuery("select * from sync_folder where machine_rowid=? and folder_entryid=?", Long.toString(machine), entryId == null ? "" : entryId);
        try {
            // -1 and f unchanged when no folder of that machine has the entry id.
            if (!c.moveToFirst()) return -1L;
            FolderEntity r = readFolder(c);
            // Only the id, names, sync time and type are copied onto f.
            f.rowId = r.rowId; f.displayName = r.displayName; f.folderName = r.folderName; f.lastSyncTime = r.lastSyncTime; f.itemType = r.itemType;
            return f.rowId;
        } finally { c.close(); }
    }
    public long resolveFolderRowId(FolderEntity f, long machine) {
        // The lookup fills a scratch entity so f's own values stay for the write below.
        long id = loadFolderByEntryId(new FolderEntity(null, null), machine, f.folderEntryId);
        f.machineRowId = machine;
        // A known folder is overwritten with f's values; an unknown one is inserted, and f.rowId
        // takes either id.
        if (id > 0) { updateValues("sync_folder", id, folderValues(f)); f.rowId = id; return id; }
        f.rowId = sdb().insert("sync_folder", null, folderValues(f));
        return f.rowId;
    }
    public boolean folderExists(String itemType, long id) { return countWhere("sync_folder", "_id=?", Long.toString(id)) > 0; }
    public String getFolderName(long id, String itemType) {
        // An id of 0 or less, or an unknown id, gives ''.
        if (id <= 0) return "";
        String n = strCol("sync_folder", id, "folder_display_name");
        return n == null ? "" : n;
    }
    public String getFolderName(String id, String itemType) { return getFolderName(parseLongSafe(id, -1L), itemType); }
    public String getFolderNameById(String id, String itemType) { return getFolderName(id, itemType); }
    public String getFieldString(long folderId, String itemType) { return getFolderName(folderId, itemType); }
    public String getGroupName(long id, String itemType) {
        String n = strCol("sync_group", id, "group_name");
        // A sync_group name wins; failing that, id is read as a folder id.
        return n == null ? getFolderName(id, itemType) : n;
    }
    public String getGroupName(String id, String itemType) { return getGroupName(parseLongSafe(id, -1L), itemType); }
    public int getFolderItemCount(long folder) {
        int n = 0;
        // Counts across the four item tables; each count is added into an int.
        for (String t : new String[] {"notes", "tasks", "contacts", "events"}) n += countWhere(t, "primary_folder_rowid=?", Long.toString(folder));
        return n;
    }
    /** Items point at folders, folders at groups: a group's items are those of its folders. */
    public int getGroupItemCount(long group, String t) {
        // An empty t counts notes.
        return (int) countWhere(AppUtils.isNullOrEmpty(t) ? "notes" : t, "primary_folder_rowid in (select _id from sync_folder where primary_folder_rowid=?)", Long.toString(group));
    }
    public int countChildItems(long folder) { return getFolderItemCount(folder); }
    public void loadFolderItems(String t, long folder, Boolean isGroup) {
        currentTable = t;
        // isGroup true reads the items of all the group's folders; false or null reads one
        // folder's.
        runQuery("select * from " + t + " where " + (Boolean.TRUE.equals(isGroup) ? "primary_folder_rowid in (select _id from sync_folder where primary_folder_rowid=?)" : "primary_folder_rowid=?") + " order by title", Long.toString(folder));
    }
    public long addFolder(long folderId) {
        FolderEntity f = loadFolder(folderId);
        // The group is named after the folder and takes its type; an unknown folder gives '' for
        // both. The folder itself is not put into the group.
        ContentValues v = new ContentValues(); v.put("itemtype", f == null ? "" : f.itemType); v.put("group_name", f == null ? "" : f.displayName);
        return sdb().insert("sync_group", null, v);
    }
    /**
     * A folder belongs to a group through its primary_folder_rowid.
     */
    public boolean addFolderToGroup(long group, long folder) { return setCol("sync_folder", folder, "primary_folder_rowid", group) > 0; }
    /**
     * Only a group with no folders counts as deletable.
     */
    public boolean canDeleteGroup(String itemType, long group) { return countWhere("sync_folder", "primary_folder_rowid=?", Long.toString(group)) == 0; }
    public boolean removeGroup(long group) {
        ContentValues v = new ContentValues(); v.put("primary_folder_rowid", -1);
        // The group's folders first return to -1 (no group), then the group row is deleted.
        sdb().update("sync_folder", v, "primary_folder_rowid=?", new String[] {Long.toString(group)});
        return deleteById("sync_group", group) > 0;
    }
    public boolean renameGroup(long group, String name) { return setCol("sync_group", group, "group_name", name) > 0; }
    public void saveFolderSyncTimes(ArrayList<FolderItem> folders, long machine) {
        // Each folder's last_sync_time is written by its row id.
        for (FolderItem f : folders) setCol("sync_folder", f.rowId, "last_sync_time", f.lastSyncTime);
    }
    public String syncFolders(ArrayList<FolderItem> folders, String storeId, String itemType, String syncTime, long machine) {
        for (FolderItem f : folders) {
            FolderEntity e = new FolderEntity(null, null);
            // Each folder's name serves as its entry id; the rows are created or refreshed and
            // f.rowId set. syncTime comes back unchanged.
            e.folderEntryId = f.folderName; e.folderName = f.folderName; e.displayName = f.displayName; e.itemType = itemType;
            e.storeId = storeId; e.lastSyncTime = f.lastSyncTime; e.machineRowId = machine;
            f.rowId = resolveFolderRowId(e, machine);
        }
        return syncTime;
    }

    // ---------------------------------------------------------------- links between items
    // "slinks": <vc_x_links_lmt>time</vc_x_links_lmt><vc_x_links> one <vc_x_guid><vc_x_id>guid</vc_x_id></vc_x_guid> per linked item </vc_x_links>

    static String itemTable(int type) { return AppUtils.getTableName(type); }

    public String getItemGuid(int type, long id) {
        String t = itemTable(type);
        String g = strCol(t, id, "item_guid");
        // A row without a guid gets a new UUID stored on first request, so links have a guid to
        // name it by; a missing row returns what was read without writing.
        if (AppUtils.isNullOrEmpty(g) && isRowValid(t, id)) { g = java.util.UUID.randomUUID().toString(); setCol(t, id, "item_guid", g); }
        return g;
    }
    /**
     * The lowest matching _id, or -1; a null guid looks for ''.
     */
    public long getRowIdByGuid(String t, String guid) { return firstId(t, "item_guid=?", guid == null ? "" : guid); }
    public long findRowIdByGuid(String t, String guid) { return getRowIdByGuid(t, guid); }
    public long findRowIdByUid(String t, String uid) { return getRowIdByGuid(t, uid); }
    public long getItemRowId(int type, String guid) { return getRowIdByGuid(itemTable(type), guid); }
    public long getItemRowId(String t, String guid) { return getRowIdByGuid(t, guid); }
    public long findRowId(int type, String guid) { return getItemRowId(type, guid); }
    public long findRowId(String t, String guid) { return getRowIdByGuid(t, guid); }
    public long findItemRowId(String guid) { return getRowIdByGuid("categories", guid); }
    /**
     * Contacts, item type 4, keep their name in FullName.
     */
    public String getItemTitle(int type, long id) { return strCol(itemTable(type), id, type == 4 ? "FullName" : "title"); }
    public String getEntryId(int type, long id) { return strCol(itemTable(type), id, "entryid"); }
    static String linkEntry(String guid) { return AppUtils.wrapXMLField("x_guid", AppUtils.wrapXMLField("x_id", guid)); }
    /**
     * One linked item wrapped as an x_guids entry, as loadLinkItems gives it in LinkItem.link.
     */
    public String buildLink(int type, long id) { return AppUtils.wrapXMLField("x_guids", linkEntry(getItemGuid(type, id))); }
    // The link screens pass view types (0 event, 1 task, 2 contact, 3 note); the link text holds item types.
    public String getLinksText(long id, int type) { return strCol(itemTable(AppUtils.mapViewTypeToId(type)), id, "slinks"); }
    public String getLinks(long id, int type) { return getLinksText(id, type); }
    /** The links in which this item is the child: the items whose own links name it. */
    public String getChildLinks(long id, int type) {
        // The view type is mapped to an item type before the guid is read.
        String guid = getItemGuid(AppUtils.mapViewTypeToId(type), id);
        StringBuilder b = new StringBuilder();
        for (int t = 1; t <= 4; t++) {
            // Item types 1 to 4 are searched for links text holding this guid's x_id element, and
            // each match adds one x_guids entry.
            Cursor c = sdb().query(itemTable(t), new String[] {"_id"}, "slinks like ?", new String[] {"%" + AppUtils.wrapXMLField("x_id", guid) + "%"}, null, null, null);
            try { while (c.moveToNext()) b.append(buildLink(t, c.getLong(0))); } finally { c.close(); }
        }
        return b.toString();
    }
    public void loadLinks(String t, long id) { selectRow(t, id); }
    /**
     * The view type is mapped to an item type, which picks the table.
     */
    public boolean saveLinks(long id, int type, String links) { return setCol(itemTable(AppUtils.mapViewTypeToId(type)), id, "slinks", links) > 0; }
    public boolean updateLinks(long id, int type, String links) { return saveLinks(id, type, links); }
    /** As LinkUtils.linkItem: the parent's (view type) links get the child's (item type) guid. */
    protected void addLink(long parentId, int parentType, int childType, long childId) {
        String links = getLinksText(parentId, parentType);
        // Links without an x_links_lmt stamp are in the old tab-separated form and are converted
        // through decodeLinks; newer ones reuse their x_links body.
        String guids = AppUtils.isNullOrEmpty(AppUtils.extractVcTagValue(links, "x_links_lmt")) ? decodeLinks(links) : AppUtils.extractVcTagValue(links, "x_links");
        String entry = linkEntry(getItemGuid(childType, childId));
        // Adding the same child twice leaves a single entry.
        if (!guids.contains(entry)) guids += entry;
        // The whole value is rewritten with a fresh UTC stamp, so old-form links are replaced the
        // first time a link is added.
        saveLinks(parentId, parentType, AppUtils.wrapXMLField("x_links_lmt", AppUtils.getUtcTimestamp()) + AppUtils.wrapXMLField("x_links", guids));
    }
    /** Links of the old form, tab-separated "view type,row id" pairs (LinkUtils.getLinksFromBuffer), as x_guid entries. */
    public String decodeLinks(String links) {
        StringBuilder b = new StringBuilder();
        if (AppUtils.isNullOrEmpty(links)) return "";
        for (String l : links.split("\t")) {
            // Each entry must split into exactly two parts; the view type is mapped to an item
            // type, and only types 1 to 4 whose row still exists are kept. Example: '3,15' names
            // note row 15 and becomes the x_guid entry of that note's guid, created if needed.
            String[] p = l.trim().split(",");
            if (p.length != 2) continue;
            int t = AppUtils.mapViewTypeToId(parseIntSafe(p[0], -1));
            long id = parseLongSafe(p[1], -1);
            if (t >= 1 && t <= 4 && isRowValid(itemTable(t), id)) b.append(linkEntry(getItemGuid(t, id)));
        }
        return b.toString();
    }
    public String convertOldLinks(String links) { return decodeLinks(links); }
    /** One LinkItem per linked guid, with the view type (0 event, 1 task, 2 contact, 3 note) the link screens use. */
    public void loadLinkItems(ArrayList<LinkItem> items, String links) {
        ArrayList<String> seen = new ArrayList<String>();
        for (String g : AppUtils.splitXmlItems(links, "x_id")) {
            g = g.trim();
            // A guid named twice is listed once.
            if (g.length() == 0 || seen.contains(g)) continue;
            seen.add(g);
            for (int t = 1; t <= 4; t++) {
                String table = itemTable(t);
                // A guid matches an item's own guid or one it carries in sguids; the first table
                // of types 1 to 4 with a match wins, with its lowest _id.
                long id = firstId(table, "item_guid=? or sguids like ?", g, "%" + AppUtils.wrapXMLField("x_id", g) + "%");
                if (id <= 0) continue;
                // Item types become view types: 1 gives 3, and otherwise t - 2, so 2 gives 0, 3
                // gives 1 and 4 gives 2, matching 0 event, 1 task, 2 contact, 3 note.
                LinkItem li = new LinkItem(id, getItemTitle(t, id), table, t == 1 ? 3 : t - 2);
                li.link = AppUtils.wrapXMLField("x_guids", linkEntry(g));
                li.location = strCol(table, id, "slinks");
                // Events show their start; tasks their due date, with their status in the category
                // slot.
                if (t == 2) li.dateText = strCol(table, id, "start");
                if (t == 3) { li.dateText = strCol(table, id, "duedate"); li.category = strCol(table, id, "status"); }
                items.add(li);
                break;
            }
        }
    }
    public void fillLinkList(ArrayList<LinkItem> items, String links) { loadLinkItems(items, links); }
    public void loadLinkContacts(long id, int type, int mode, int start, boolean all, ArrayList<ContactEntry> out) {
        ArrayList<LinkItem> items = new ArrayList<LinkItem>();
        loadLinkItems(items, getLinksText(id, type));
        // all adds the items that link to this one as well.
        if (all) loadLinkItems(items, getChildLinks(id, type));
        for (LinkItem li : items) {
            // Only contacts, view type 2, are turned into entries.
            if (li.getType() != 2) continue;
            Contact c = getContact(li.getRowId(), false);
            if (c == null) continue;
            // mode 1 texts the mobile; e-mail goes to the address that start (sendTo) names: 0 all, 1 to 3 that one.
            String[] to = mode == 1 ? new String[] {c.mobilePhone} : start == 0 ? new String[] {c.email1Address, c.email2Address, c.email3Address}
                    : new String[] {start == 2 ? c.email2Address : start == 3 ? c.email3Address : c.email1Address};
            // A single address is added even when empty; from the list of three, only non-empty
            // ones are. Example: start 0 with the first and third e-mail set gives two entries.
            for (String a : to) if (to.length == 1 || !AppUtils.isNullOrEmpty(a)) out.add(new ContactEntry(c.extraId, c.fullName, c.firstName, c.lastName, c.mobilePhone, a));
        }
    }
    /**
     * Stored in section 'links' under a key built from type, id and mode, such as 'link_3_15_1'.
     */
    public String getLinkSettings(long id, int type, int mode) { return getProperty("link_" + type + "_" + id + "_" + mode, "links", ""); }
    public void saveLinkSettings(long id, int type, int mode, String value) { setProperty("link_" + type + "_" + id + "_" + mode, "links", value); }
    public void deleteLink() { closeCursor(); }
    public void querySmartLinks(String search, boolean all) {
        String p = "%" + (search == null ? "" : search) + "%";
        // itemtype: the view types (3 note, 1 task, 0 event) that the web's smart-link pages read
        runQuery("select _id, title, 3 as itemtype, slinks from notes where slinks is not null and title like ?"
                + " union all select _id, title, 1 as itemtype, slinks from tasks where slinks is not null and title like ?"
                + " union all select _id, title, 0 as itemtype, slinks from events where slinks is not null and title like ?", p, p, p);
    }

    // ---------------------------------------------------------------- widgets table (itemtype, widgettype, widgetid, itemid, data1, data2)

    public long saveWidget(String itemType, String widgetId, String widgetType, String itemId, String data1, String data2) {
        // Deleting first makes the save replace any row of the same item type and widget id, so
        // each widget keeps one row.
        deleteWidget(itemType, widgetId);
        ContentValues v = new ContentValues();
        v.put("itemtype", itemType); v.put("widgetid", widgetId); v.put("widgettype", widgetType); v.put("itemid", itemId); v.put("data1", data1); v.put("data2", data2);
        return sdb().insert("widgets", null, v);
    }
    public long saveRecord(String t, String w, String wt, String item, String d1, String d2) { return saveWidget(t, w, wt, item, d1, d2); }
    public long save(String t, String w, String wt, String item, String d1, String d2) { return saveWidget(t, w, wt, item, d1, d2); }
    public long saveWidgetRecord(String t, String w, String wt, String item, String d1, String d2) { return saveWidget(t, w, wt, item, d1, d2); }
    public int updateWidget(String t, String w, String wt, String item, String d1, String d2) {
        ContentValues v = new ContentValues();
        if (wt != null) v.put("widgettype", wt);
        if (item != null) v.put("itemid", item);
        if (d1 != null) v.put("data1", d1);
        if (d2 != null) v.put("data2", d2);
        // null arguments leave their columns as they are; with all four null nothing is written
        // and 0 is returned.
        if (v.size() == 0) return 0;
        return sdb().update("widgets", v, "itemtype=? and widgetid=?", new String[] {t, w});
    }
    public int updateRecord(String t, String w, String wt, String item, String d1, String d2) { return updateWidget(t, w, wt, item, d1, d2); }
    public int updateWidgetRecord(String t, String w, String wt, String item, String d1, String d2) { return updateWidget(t, w, wt, item, d1, d2); }
    public int deleteWidget(String t, String w) { return sdb().delete("widgets", "itemtype=? and widgetid=?", new String[] {t, w}); }
    public int deleteRecord(String t, String w) { return deleteWidget(t, w); }
    /**
     * Removes the widget's rows of every item type.
     */
    public int deleteWidget(int w) { return sdb().delete("widgets", "widgetid=?", new String[] {Integer.toString(w)}); }
    // A note or contact widget shows the item whose widgetid column holds the widget's id.
    public int deleteNoteWidget(int w) { return unlinkWidget("notes", w); }
    public int deleteContactWidget(int w) { return unlinkWidget("contacts", w); }
    private int unlinkWidget(String table, int w) {
        ContentValues v = new ContentValues(); v.putNull("widgetid");
        // Clears the widgetid of whichever item showed that widget.
        return sdb().update(table, v, "widgetid=?", new String[] {Integer.toString(w)});
    }
    private int linkWidget(String table, long itemId, int w) {
        ContentValues v = new ContentValues(); v.put("widgetid", Integer.toString(w));
        return sdb().update(table, v, "_id=?", new String[] {Long.toString(itemId)});
    }
    public void query(String t, int widgetId) { runQuery("select * from widgets where itemtype=? and widgetid=?", t, Integer.toString(widgetId)); }
    public void queryRecord(String t, int w) { query(t, w); }
    public void selectRecords(String t, int w) { query(t, w); }
    public void loadWidgetRecord(String t, int w) { query(t, w); }
    public void fetchNoteWidget(int w) { runQuery("select * from notes where widgetid=?", Integer.toString(w)); }
    public void fetchContactWidget(int w) { runQuery("select * from contacts where widgetid=?", Integer.toString(w)); }
    public void selectByWidgetId(int w) { fetchNoteWidget(w); }
    /**
     * Any note that showed this widget loses it before the new one is linked, so one note holds
     * the id; then the widgets row is replaced with size as its widgettype.
     */
    public long saveWidgetNote(long noteId, int w, String size) { deleteNoteWidget(w); linkWidget("notes", noteId, w); return saveWidget("notes", Integer.toString(w), size, Long.toString(noteId), "", ""); }
    public long setWidgetRow(long noteId, int w, String size) { return saveWidgetNote(noteId, w, size); }
    /**
     * Same sequence as for notes, with an empty widgettype.
     */
    public long setWidgetContact(long contactId, int w) { deleteContactWidget(w); linkWidget("contacts", contactId, w); return saveWidget("contacts", Integer.toString(w), "", Long.toString(contactId), "", ""); }
    /** UpdateWidgetsService: redraws the placed widgets that show a kind whose change flag is set, and clears the flags. */
    public void updateWidgets(String t) {
        // Task or event changes redraw the tasks widget; the events widget also redraws on a
        // reminder change (isDirty), and refreshPending redraws the note widgets.
        boolean tasks = AppUtils.tasksChanged || AppUtils.eventsChanged, events = tasks || AppUtils.isDirty;
        boolean notes = AppUtils.notesChanged || AppUtils.refreshPending, contacts = AppUtils.contactsChanged;
        // The four change flags are cleared before drawing, so a write made while drawing sets
        // them again; isDirty and refreshPending are not cleared here.
        AppUtils.tasksChanged = AppUtils.eventsChanged = AppUtils.notesChanged = AppUtils.contactsChanged = false;
        if (tasks) WidgetTasksProvider.refreshAllWidgets(context);
        if (events) WidgetEventsProvider.refreshAllWidgets(context);
        if (notes) { WidgetNotesProvider.refreshAllWidgets(context); WidgetNoteSmall.refreshAllWidgets(context); WidgetNoteLarge.refreshAllWidgets(context); }
        if (contacts) WidgetContact.refreshAllWidgets(context);
        // The reminder widget follows either the calendar kinds or the contacts.
        if (events || contacts) WidgetNotification.refreshAllWidgets(context); // reminders of tasks, events and contacts
    }

    // ---------------------------------------------------------------- notifications and reminders
    // Notification rows have their own item types: 0 event, 1 task, 2 contact. Reminder times are UTC
    // keys (yyyyMMddHHmm). Status: 0 waiting, 1 snoozed, 3 shown, 2 done.

    private final ArrayList<NotificationRecord> notificationBuffer = new ArrayList<NotificationRecord>();
    /**
     * The reminder types gathered since the last finishNotificationBuffer; only their rows are
     * rewritten, so gathering tasks alone leaves event rows untouched.
     */
    private final java.util.HashSet<Integer> bufferedTypes = new java.util.HashSet<Integer>();

    /**
     * Any type other than 0 or 1 maps to contacts.
     */
    static String notificationTable(int type) { return type == 0 ? "events" : type == 1 ? "tasks" : "contacts"; }
    /** The reminder type of an item table (notificationTable's inverse), -1 for a table without reminders. */
    static int notificationType(String table) { return java.util.Arrays.asList("events", "tasks", "contacts").indexOf(table); }

    /**
     * Items with a reminder set that have no fired, snoozed or done row yet; minutesCol moves the (UTC) start earlier.
     * A repeating event (a series, not an exception row) is reminded of its next occurrence that has no such row.
     */
    protected void addNotificationsFrom(String t, int type, String titleCol, String timeCol, String startCol, String minutesCol, ArrayList<NotificationRecord> out) {
        // The remindersent test is left out for contacts, whose rows updateReminder never marks
        // sent.
        String sent = "contacts".equals(t) ? "" : " and ifnull(remindersent,'False')<>'True'";
        // Events also select their reminder minutes, IsRecurring and ParentRowID. The not-exists
        // test drops items that already have a row past waiting (status other than '0') not tied
        // to an occurrence.
        Cursor c = rawQuery("select _id, " + titleCol + ", " + timeCol + ", " + startCol + (minutesCol == null ? "" : ", " + minutesCol + ", IsRecurring, ParentRowID")
                + " from " + t + " where reminderset='True' and ifnull(deleteflag,0)=0" + sent
                + " and not exists (select 1 from notifications n where n.itemid=" + t + "._id and n.itemtype=? and n.status<>'0' and ifnull(n.OriginalDate,'')='')",
                Integer.toString(type));
        try {
            while (c.moveToNext()) {
                NotificationRecord r = new NotificationRecord();
                r.itemId = c.getLong(0); r.itemType = type; r.title = c.getString(1); r.reminderTime = c.getString(2);
                r.startTime = c.getString(3); r.status = "0"; r.originalDate = "";
                // A recurring series row (no parent) is moved to its next occurrence without a
                // row; a series with no such occurrence is skipped.
                if (minutesCol != null && AppUtils.parseBoolean(c.getString(5)) && parseLongSafe(c.getString(6), -1L) < 0 && !nextOccurrence(r)) continue;
                if (minutesCol != null) {
                    // Events keep their start in local time; the reminder rows keep UTC.
                    r.startTime = AppUtils.convertToUtc(r.startTime);
                    Calendar at = AppUtils.parseKey(AppUtils.convertToUtc(r.reminderTime), TimeZone.getTimeZone("UTC"));
                    // A start that does not parse skips the event.
                    if (at == null) continue;
                    // Example: a start of 09:00 on a device at UTC+2 becomes 07:00 UTC, and 15
                    // reminder minutes make 06:45 UTC.
                    at.add(Calendar.MINUTE, -parseIntSafe(c.getString(4), 0));
                    r.reminderTime = AppUtils.formatDateTimeNoSeconds(at);
                } else {
                    // Task and contact reminders are kept in local time.
                    r.reminderTime = AppUtils.convertToUtc(r.reminderTime);
                }
                // An item with no reminder time is left out.
                if (AppUtils.isNullOrEmpty(r.reminderTime)) continue;
                out.add(r);
            }
        } finally { c.close(); }
    }
    /** Sets r to the series' first occurrence from now on (as the calendar expands it) that has no fired, snoozed or done row. */
    private boolean nextOccurrence(NotificationRecord r) {
        ArrayList<EventWrapper> days = new ArrayList<EventWrapper>();
        Calendar now = Calendar.getInstance();
        // Loads the calendar's expanded occurrences of this series alone, its row id passed as the
        // last argument.
        CalendarEventHelper.loadDayEvents(context, days, now, 800, null, false, r.itemId);
        String nowKey = AppUtils.formatDateTimeNoSeconds(now);
        EventItem next = null;
        for (EventWrapper w : days) {
            EventItem e = w.getItem();
            // Keeps the earliest occurrence that starts after now; other items, past starts and
            // later occurrences are skipped before the notifications lookup.
            if (e.getItemType() != 0 || e.rowId != r.itemId || e.getStartDateTime().compareTo(nowKey) <= 0
                    || (next != null && next.getStartDateTime().compareTo(e.getStartDateTime()) <= 0)) continue;
            // An occurrence counts as taken when a non-waiting row exists for its OriginalDate.
            if (firstId("notifications", "itemid=? and itemtype='0' and OriginalDate=? and status<>'0'", Long.toString(r.itemId), e.getOriginalDate()) < 0) next = e;
        }
        if (next == null) return false;
        // The occurrence's own start becomes the reminder and start time, and originalDate ties
        // the row to that occurrence; the caller then subtracts the reminder minutes.
        r.reminderTime = r.startTime = next.getStartDateTime(); r.originalDate = next.getOriginalDate();
        return true;
    }
    /**
     * Appends to the shared buffer and records type 1 as gathered; nothing is written until
     * finishNotificationBuffer.
     */
    public void addTaskNotifications(boolean clear) { bufferedTypes.add(1); addNotificationsFrom("tasks", 1, "title", "remindertime", "duedate", null, notificationBuffer); }
    /**
     * Events pass their minutes column, which makes addNotificationsFrom convert the start to UTC
     * and subtract those minutes.
     */
    public void addCalendarNotifications(boolean clear) { bufferedTypes.add(0); addNotificationsFrom("events", 0, "title", "start", "start", "ReminderMinutesBeforeStart", notificationBuffer); }
    public void addContactNotifications(boolean clear) { bufferedTypes.add(2); addNotificationsFrom("contacts", 2, "FullName", "contact_remindertime", "duedate", null, notificationBuffer); }
    /** Notes carry no reminder; the contact flags are the third kind of reminder. */
    public void addNoteNotifications(boolean clear) { addContactNotifications(clear); }
    /**
     * Gathers the three kinds in turn into the one buffer.
     */
    public void addAllNotifications() { addTaskNotifications(true); addCalendarNotifications(true); addContactNotifications(true); }
    /** Replaces the waiting rows of the kinds gathered, drops theirs of items no longer stored (a restore's), then arms the alarm for the next one and redraws the reminder widget. */
    public void finishNotificationBuffer() {
        beginTransaction();
        try {
            // For each gathered type, waiting rows are deleted, since the buffer holds them anew,
            // and so are rows of any status whose item is gone; fired, snoozed and done rows of
            // stored items stay.
            for (Integer type : bufferedTypes)
                sdb().delete("notifications", "itemtype=? and (status='0' or itemid not in (select _id from " + notificationTable(type) + "))", new String[] {type.toString()});
            // The deletes and inserts share one transaction, which endTransaction commits.
            insertNotifications(notificationBuffer);
        } finally { endTransaction(); }
        // The buffer and the type set are emptied for the next gather.
        notificationBuffer.clear();
        bufferedTypes.clear();
        // The alarm is armed after the commit, so it sees the new rows.
        scheduleReminders();
        markWidgetsChanged("notifications"); // the reminder widget shows the rows as rewritten
    }
    protected void insertNotifications(ArrayList<NotificationRecord> list) {
        for (NotificationRecord r : list) {
            ContentValues v = new ContentValues();
            // itemtype is stored as text ('0', '1', '2'), which the queries compare with quoted
            // values.
            v.put("itemid", r.itemId); v.put("itemtype", Integer.toString(r.itemType)); v.put("OriginalDate", r.originalDate);
            // A null status becomes '0', waiting.
            v.put("title", r.title); v.put("remindertime", r.reminderTime); v.put("status", r.status == null ? "0" : r.status); v.put("start", r.startTime);
            // r.rowId takes the new row's id.
            r.rowId = sdb().insert("notifications", null, v);
        }
    }
    /** Adds to list the reminders of the items that are set but not stored as rows yet. */
    public void appendNotifications(ArrayList<NotificationRecord> list) {
        ArrayList<NotificationRecord> pending = new ArrayList<NotificationRecord>();
        addNotificationsFrom("tasks", 1, "title", "remindertime", "duedate", null, pending);
        addNotificationsFrom("events", 0, "title", "start", "start", "ReminderMinutesBeforeStart", pending);
        addNotificationsFrom("contacts", 2, "FullName", "contact_remindertime", "duedate", null, pending);
        for (NotificationRecord r : pending) {
            boolean stored = false;
            // A pending reminder is added only when list has no record for the same item and type;
            // the nested scan's cost grows with both sizes.
            for (NotificationRecord s : list)
                if (s.itemId == r.itemId && s.itemType == r.itemType) { stored = true; break; }
            if (!stored) list.add(r);
        }
    }
    protected NotificationRecord readNotification(Cursor c) {
        NotificationRecord r = new NotificationRecord();
        r.rowId = c.getLong(c.getColumnIndexOrThrow("_id")); r.itemId = c.getLong(c.getColumnIndexOrThrow("itemid"));
        // An itemtype that does not parse reads as 0.
        r.itemType = parseIntSafe(c.getString(c.getColumnIndexOrThrow("itemtype")), 0); r.title = c.getString(c.getColumnIndexOrThrow("title"));
        r.reminderTime = c.getString(c.getColumnIndexOrThrow("remindertime")); r.status = c.getString(c.getColumnIndexOrThrow("status"));
        r.startTime = c.getString(c.getColumnIndexOrThrow("start")); r.originalDate = c.getString(c.getColumnIndexOrThrow("OriginalDate"));
        return r;
    }
    public void loadNotifications(ArrayList<NotificationRecord> out, boolean all) {
        // all includes done rows (status '2'); rows come in UTC reminder-time order.
        Cursor c = rawQuery("select * from notifications" + (all ? "" : " where status<>'2'") + " order by remindertime");
        try {
            while (c.moveToNext()) out.add(readNotification(c));
        } finally { c.close(); }
    }
    public NotificationEntry getCurrentEntry() {
        // null when the cursor has no row.
        if (isAfterLast()) return null;
        return new NotificationEntry(getLong("_id"), getString("title"), getString("remindertime"), parseIntSafe(getString("itemtype"), 0));
    }
    public NotificationEntry getCurrentItem() { return getCurrentEntry(); }
    public void refreshNotifications() { runQuery("select * from notifications order by remindertime"); }
    /**
     * Gathers all three kinds, then rewrites the rows and rearms the alarm.
     */
    public void refreshReminders() { addAllNotifications(); finishNotificationBuffer(); }
    public void updateReminders() { refreshReminders(); }
    public void refreshAlarms() { refreshReminders(); }
    public void prepareReminderSync() { refreshReminders(); }
    /**
     * The current UTC time as yyyyMMddHHmm, comparable as text with remindertime.
     */
    static String utcNowKey() { return AppUtils.formatDateTimeNoSeconds(Calendar.getInstance(TimeZone.getTimeZone("UTC"))); }
    /** Arms AlarmReceiver for the earliest waiting or snoozed reminder. */
    public void scheduleReminders() {
        // Only waiting and snoozed rows count; min() over no rows yields NULL.
        Cursor c = rawQuery("select min(remindertime) from notifications where status in ('0','1')");
        String next = null;
        try { if (c.moveToFirst()) next = c.getString(0); } finally { c.close(); }
        Calendar at = AppUtils.parseKey(next, TimeZone.getTimeZone("UTC"));
        // A key that does not parse, NULL included, returns without arming an alarm.
        if (at == null) return;
        // An overdue reminder fires one second from now rather than at a past time.
        if (at.getTimeInMillis() < System.currentTimeMillis()) at.setTimeInMillis(System.currentTimeMillis() + 1000L);
        android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Exact alarms are used below Android 12 (S), and from then on only when the app is
        // allowed to schedule them.
        boolean exact = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.S || am.canScheduleExactAlarms();
        AlarmReceiver.scheduleAlarm(context, at, exact);
    }
    /** Posts a notification, opening OpenNotification, for every reminder that is due and not shown yet. */
    public void notifyReminders() {
        // Rebuilds the rows first, so reminders set since the last rebuild are found too.
        refreshReminders();
        ArrayList<NotificationRecord> due = new ArrayList<NotificationRecord>();
        // Waiting and snoozed rows whose UTC time has passed, oldest first.
        Cursor c = rawQuery("select * from notifications where status in ('0','1') and remindertime<=? order by remindertime", utcNowKey());
        try {
            while (c.moveToNext()) due.add(readNotification(c));
        } finally { c.close(); }
        // Without a due reminder no channel or notification is touched.
        if (due.isEmpty()) return;
        android.app.NotificationManager nm = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannelHelper.createChannel(nm, "vco");
        for (NotificationRecord r : due) {
            // an item marked deleted or a task done since by a path that left its reminder rings no more: its reminder ends
            if (countWhere(notificationTable(r.itemType), "_id=? and ifnull(deleteflag,0)=0" + (r.itemType == 1 ? " and ifnull(status,'')<>'olTaskComplete'" : ""), Long.toString(r.itemId)) == 0) { updateReminder(r.itemType, r.itemId); continue; }
            android.content.Intent i = new android.content.Intent(context, OpenNotification.class);
            i.putExtra("ROWID", Long.toString(r.itemId));
            i.putExtra("ORG_DATE", r.originalDate);
            i.putExtra("ITEM_TYPE", r.itemType);
            i.putExtra("TITLE", r.title);
            // The notification id and request code both come from the row id, so each row has its
            // own notification and pending intent; the int cast keeps the low 32 bits.
            i.putExtra("ID", (int) r.rowId);
            i.putExtra("NOTIFICATION_ROWID", r.rowId);
            i.setFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
            // FLAG_IMMUTABLE is required for pending intents from Android 12; FLAG_UPDATE_CURRENT
            // refreshes the extras of one that exists.
            android.app.PendingIntent pi = android.app.PendingIntent.getActivity(context, (int) r.rowId, i,
                    android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
            // The time shown is the reminder's UTC key formatted in the device's locale and zone;
            // text that does not parse shows nothing.
            Calendar at = AppUtils.parseKey(r.reminderTime, TimeZone.getTimeZone("UTC"));
            android.app.Notification n = new android.app.Notification.Builder(context, "vco")
                    .setSmallIcon(R.drawable.reminder_bell)
                    .setContentTitle(AppUtils.nullToEmpty(r.title))
                    .setContentText(at == null ? "" : java.text.DateFormat.getDateTimeInstance().format(at.getTime()))
                    .setContentIntent(pi)
                    .setAutoCancel(true)
                    .build();
            // Posting again under the same id replaces the earlier notification for that row.
            nm.notify((int) r.rowId, n);
            // With auto snooze on, a reminder left alone comes back after those minutes (open, dismiss or delete end it).
            if (AppSettings.getAutoSnoozeMinutes(this) > 0) snoozeItem(r.rowId, AppSettings.getAutoSnoozeMinutes(this));
            else setCol("notifications", r.rowId, "status", "3");
        }
        refreshReminders(); // a repeating event's next occurrence now gets its reminder
    }
    public void showReminders() { refreshNotifications(); }
    public boolean snoozeItem(long notificationId, int minutes) {
        // The new time is now plus minutes in UTC.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC")); c.add(Calendar.MINUTE, minutes);
        ContentValues v = new ContentValues(); v.put("remindertime", AppUtils.formatDateTimeNoSeconds(c)); v.put("status", "1");
        // The row becomes snoozed ('1') through updateValues, which also flags the reminder
        // widget; the alarm is then rearmed for the earliest row.
        boolean ok = updateValues("notifications", notificationId, v) > 0;
        scheduleReminders();
        return ok;
    }
    public boolean updateSnoozeStatus(int status, Long notificationId) { return setCol("notifications", notificationId.longValue(), "status", Integer.toString(status)) > 0; }
    /** Marks the item's reminder done; itemType is the notification item type. A repeating event keeps its next occurrence's waiting reminder. */
    public boolean updateReminder(int itemType, long itemId) {
        String t = notificationTable(itemType);
        // A series is an event with IsRecurring 'True' and no parent (NULL or negative
        // ParentRowID).
        boolean series = itemType == 0 && firstId("events", "_id=? and IsRecurring='True' and ifnull(ParentRowID,-1)<0", Long.toString(itemId)) > 0;
        // Other items get remindersent 'True', which stops addNotificationsFrom raising them
        // again; contacts and series get no such mark.
        if (!"contacts".equals(t) && !series) setCol(t, itemId, "remindersent", "True");
        ContentValues v = new ContentValues(); v.put("status", "2");
        // For a series, waiting rows ('0') stay, so the next occurrence keeps its reminder; every
        // other row of the item becomes done ('2').
        return sdb().update("notifications", v, "itemid=? and itemtype=?" + (series ? " and status<>'0'" : ""), new String[] {Long.toString(itemId), Integer.toString(itemType)}) > 0;
    }

    // ---------------------------------------------------------------- chat messages (im_message) and buddies (im_user)

    protected ContentValues messageValues(String from, String to, AttachmentRequest m, int status) {
        ContentValues v = new ContentValues();
        // The columns every message has come from AttachmentRequest; the action, packet id, item
        // row, read-write mark and extra XML only from a MessageEntity.
        v.put("fromuser", from); v.put("touser", to); v.put("message", m.message); v.put("msg_xml", m.messageXml); v.put("msg_file", m.strFile);
        v.put("sync_type", m.syncType); v.put("msg_type", m.itemType); v.put("msg_status", status); v.put("item_guid", m.guid);
        v.put("item_share_id", m.shareId); v.put("item_creator", m.creator); v.put("msg_sent_at", m.sentAt);
        // msg_created_at is stamped now in UTC.
        v.put("msg_created_at", nowLmt());
        if (m instanceof MessageEntity) {
            MessageEntity me = (MessageEntity) m;
            v.put("msg_action", me.messageAction); v.put("msg_packetid", me.packetId); v.put("itemid", me.itemRowId);
            v.put("item_share_readwrite", me.shareReadWrite); v.put("comment_item_info", me.relatedXml); v.put("msg_info", me.messageInfo);
        }
        return v;
    }
    public long insertMessage(String from, String to, AttachmentRequest m, int status) {
        long id = sdb().insert("im_message", null, messageValues(from, to, m, status));
        // m.rowId takes the new id, -1 if the insert failed.
        m.rowId = id; return id;
    }
    public long addMessage(String from, String to, MessageEntity m, int status) { return insertMessage(from, to, m, status); }
    public long insertSendMessage(String from, String to, MessageEntity m, int status, long folder) { return insertMessage(from, to, m, status); }

    protected void readMessage(Cursor c, AttachmentRequest m) {
        m.rowId = c.getLong(c.getColumnIndexOrThrow("_id")); m.fromUser = c.getString(c.getColumnIndexOrThrow("fromuser"));
        m.toUser = c.getString(c.getColumnIndexOrThrow("touser")); m.message = c.getString(c.getColumnIndexOrThrow("message"));
        m.messageXml = c.getString(c.getColumnIndexOrThrow("msg_xml")); m.strFile = c.getString(c.getColumnIndexOrThrow("msg_file"));
        m.syncType = c.getInt(c.getColumnIndexOrThrow("sync_type")); m.itemType = c.getInt(c.getColumnIndexOrThrow("msg_type"));
        m.status = c.getInt(c.getColumnIndexOrThrow("msg_status")); m.guid = c.getString(c.getColumnIndexOrThrow("item_guid"));
        m.shareId = c.getString(c.getColumnIndexOrThrow("item_share_id")); m.creator = c.getString(c.getColumnIndexOrThrow("item_creator"));
        m.sentAt = c.getString(c.getColumnIndexOrThrow("msg_sent_at"));
        if (m instanceof MessageEntity) {
            MessageEntity me = (MessageEntity) m;
            me.messageAction = c.getInt(c.getColumnIndexOrThrow("msg_action")); me.packetId = c.getString(c.getColumnIndexOrThrow("msg_packetid"));
            me.itemRowId = c.getLong(c.getColumnIndexOrThrow("itemid")); me.relatedXml = c.getString(c.getColumnIndexOrThrow("comment_item_info"));
            me.messageInfo = c.getString(c.getColumnIndexOrThrow("msg_info")); me.createAt = c.getString(c.getColumnIndexOrThrow("msg_created_at"));
            me.shareReadWrite = c.getInt(c.getColumnIndexOrThrow("item_share_readwrite")) == 1; me.itemGuid = m.guid;
            // the screens that open a shared item read its XML, guid and access under these names
            me.content = m.messageXml; me.uid = m.guid; me.readWrite = me.shareReadWrite;
        }
    }
    public boolean loadMessage(long id, AttachmentRequest m) {
        Cursor c = rawQuery("select * from im_message where _id=?", Long.toString(id));
        try { if (!c.moveToFirst()) return false; readMessage(c, m); return true; } finally { c.close(); }
    }
    public void loadMessages(String guid, ArrayList<AttachmentRequest> out, int max, int display) {
        // Newest first, at most max rows; a max below 1 still returns one row.
        Cursor c = rawQuery("select * from im_message where item_guid=? order by _id desc limit " + Math.max(1, max), guid == null ? "" : guid);
        try { while (c.moveToNext()) { AttachmentRequest m = new AttachmentRequest(); readMessage(c, m); out.add(m); } } finally { c.close(); }
    }
    /** A conversation as MessageAdapter asks for it: the account and the partner's bare id (guid and shareMode unused here). */
    public void loadMessages(String owner, String partner, String guid, int shareMode, ArrayList<MessageEntity> out) {
        // Both directions of the conversation, oldest first; null ids compare as ''.
        Cursor c = rawQuery("select * from im_message where (fromuser=? and touser=?) or (fromuser=? and touser=?) order by _id",
                owner == null ? "" : owner, partner == null ? "" : partner, partner == null ? "" : partner, owner == null ? "" : owner);
        try { while (c.moveToNext()) { MessageEntity m = new MessageEntity(); readMessage(c, m); out.add(m); } } finally { c.close(); }
    }
    /** Unacknowledged messages from the account (login or user id) to users ('a', 'b'), plain ones (sync type 0) and those of syncType; body is the recipient. */
    public void loadMessages(String login, String users, ArrayList<MessageInfo> out, int syncType) {
        ArrayList<String> args = new ArrayList<String>();
        // The sender matches the login in lower case or the stored user id, so the account is
        // found under either. Example: users "'a','b'" has its quotes removed and gives two '?'
        // marks bound to a and b.
        args.add(login == null ? "" : login.toLowerCase(java.util.Locale.US)); args.add(ChatSettings.getInstance(context).getUserId()); args.add(Integer.toString(syncType));
        String marks = "";
        for (String u : (users == null ? "" : users).split(",")) { marks += marks.length() == 0 ? "?" : ", ?"; args.add(u.replace("'", "").trim()); }
        Cursor c = rawQuery("select * from im_message where lower(fromuser) in (?, ?) and sync_type in (0, ?) and touser in (" + marks
                + ") and msg_status<>2 order by _id", args.toArray(new String[0]));
        try {
            while (c.moveToNext()) {
                MessageInfo mi = new MessageInfo();
                MessageEntity m = new MessageEntity(); readMessage(c, m);
                // MessageInfo reuses fields: timestamp holds the row id, subject the text and body
                // the recipient.
                mi.sender = m; mi.timestamp = m.rowId; mi.subject = m.message; mi.body = m.toUser;
                out.add(mi);
            }
        } finally { c.close(); }
    }
    public void loadPendingAttachments(String user, int level, ArrayList<MessageEntity> out) {
        // File messages to that user still in status 0 or 1, oldest first.
        Cursor c = rawQuery("select * from im_message where touser=? and msg_file is not null and msg_status in (0, 1) order by _id", user == null ? "" : user);
        try { while (c.moveToNext()) { MessageEntity m = new MessageEntity(); readMessage(c, m); out.add(m); } } finally { c.close(); }
    }
    public MessageEntity getMessage(String user, int action, long itemId, int itemType, String key) {
        // The newest message to that user for that item row and type; null when none.
        Cursor c = rawQuery("select * from im_message where touser=? and itemid=? and msg_type=? order by _id desc", user == null ? "" : user, Long.toString(itemId), Integer.toString(itemType));
        try { if (!c.moveToFirst()) return null; MessageEntity m = new MessageEntity(); readMessage(c, m); return m; } finally { c.close(); }
    }
    public int updateMessage(long id, String title, String xml, int resultCode, String from, String to) {
        ContentValues v = new ContentValues();
        // null arguments leave their columns; sync_result_code is written on every call.
        if (title != null) v.put("message", title);
        if (xml != null) v.put("msg_xml", xml);
        if (from != null) v.put("fromuser", from);
        if (to != null) v.put("touser", to);
        v.put("sync_result_code", resultCode);
        return updateValues("im_message", id, v);
    }
    public int updateMessageStatus(long id, int status) { return setCol("im_message", id, "msg_status", status); }
    public int setMessageStatus(long id, int status) { return updateMessageStatus(id, status); }
    public int setMessageSentFlag(long id, int flag) { return updateMessageStatus(id, flag); }
    public int updateMessageAckStatus(String packetId, String user, int status) {
        ContentValues v = new ContentValues(); v.put("msg_status", status);
        // Null ids compare as ''.
        return sdb().update("im_message", v, "msg_packetid=? and touser=?", new String[] {packetId == null ? "" : packetId, user == null ? "" : user});
    }
    public int deleteMessage(long id) { return deleteById("im_message", id); }
    public int deleteMessage(long id, MessageEntity m) { return deleteMessage(id); }
    /**
     * Removes messages sent to or from that id.
     */
    public int deleteGroupMessages(String group) { return sdb().delete("im_message", "touser=? or fromuser=?", new String[] {group, group}); }
    public boolean messageExists(String guid, String shareId) { return countWhere("im_message", "item_guid=? and item_share_id=?", guid == null ? "" : guid, shareId == null ? "" : shareId) > 0; }
    public boolean packetIdExists(String packetId) { return countWhere("im_message", "msg_packetid=?", packetId == null ? "" : packetId) > 0; }
    public long findMessageRowId(String guid, String shareId, int syncType) { return firstId("im_message", "item_guid=? and item_share_id=? and sync_type=?", guid == null ? "" : guid, shareId == null ? "" : shareId, Integer.toString(syncType)); }
    public long findDeletedMessageRowId(String guid, int itemType) { return firstId("im_message", "item_guid=? and msg_type=? and msg_action=3", guid == null ? "" : guid, Integer.toString(itemType)); }
    public void cancelPreviousSend(MessageEntity m, String to) {
        ContentValues v = new ContentValues(); v.put("msg_status", 15);
        // Earlier sends of the same item to that user still in status 0 or 1 are set to 15, which
        // takes them out of the queues that look for 0 or 1.
        sdb().update("im_message", v, "item_guid=? and touser=? and msg_status in (0, 1)", new String[] {m.guid == null ? "" : m.guid, to == null ? "" : to});
    }
    public void fillItemMessage(MessageEntity m, long folder, String machine, String info, String folderId) {
        m.messageInfo = info; m.toUser = machine;
        // The XML comes from the item's row, and when the message has no text, so does the title.
        if (m.itemRowId > 0) m.messageXml = getItemXmlByType(m.itemType, m.itemRowId);
        if (m.itemRowId > 0 && AppUtils.isNullOrEmpty(m.message)) m.message = getItemTitle(m.itemType, m.itemRowId);
    }
    /** The oldest file message still waiting to go to that user over that sync type, or null. */
    public AttachSyncEntity getQueuedAttachment(String to, int syncType) {
        // msg_xml describes the file and msg_file holds its path.
        Cursor c = rawQuery("select msg_xml, msg_file from im_message where touser=? and sync_type=? and msg_file is not null"
                + " and msg_status in (0, 1) order by _id", to == null ? "" : to, Integer.toString(syncType));
        try {
            if (!c.moveToFirst()) return null;
            AttachSyncEntity e = new AttachSyncEntity();
            e.loadXML(context, c.getString(0));
            e.fileAttach = new java.io.File(c.getString(1));
            return e;
        } finally { c.close(); }
    }
    /**
     * Marks the message done (2), so getQueuedAttachment moves on to the next one.
     */
    public void dequeueAttachment(String from, int syncType, long id) { updateMessageStatus(id, 2); }
    /**
     * Import marks are settings named 'imported_' plus the uid in section 'im'.
     */
    public void markUidImported(String uid) { setProperty("imported_" + uid, "im", "True"); }
    public void clearImportByGuid(String guid) { deleteSetting("imported_" + guid, "im"); }
    public void deleteByGuid(String guid) { clearImportByGuid(guid); }
    /**
     * Clears syncflag only on events with that guid, through a plain update.
     */
    public void markSynced(String guid) { ContentValues v = new ContentValues(); v.put("syncflag", 0); sdb().update("events", v, "item_guid=?", new String[] {guid == null ? "" : guid}); }
    public void storeItemData(int type, String text) { setProperty("item_data_" + type, "im", text); }
    /**
     * 0 when missing or not a number.
     */
    public int getAutoBroadcastMode(int type, long id) { return (int) longCol(itemTable(type), id, "item_auto_comment_bc", 0); }
    public void queryMessages(String number) { querySms(number); }

    protected ContentValues buddyValues(Buddy b) {
        ContentValues v = new ContentValues();
        v.put("user_id", b.getUserId()); v.put("user_fullname", b.getDisplayName()); v.put("user_status", b.getStatusMessage());
        v.put("photo_id", b.getPhotoId()); v.put("last_message", b.getLastMessage()); v.put("last_message_rowid", b.lastMessageRowId);
        v.put("last_message_status", b.lastMessageStatus); v.put("unread_count", b.pendingCount); v.put("sync_outlook", b.syncOutlook ? 1 : 0);
        return v;
    }
    /** A buddy of the signed-in account (login_id), added or updated by its user id. */
    public long saveBuddy(Buddy b) {
        String login = ChatSettings.getInstance(context).getUserId();
        // A buddy is matched by user id within the signed-in account, whose stored login_id is
        // compared in lower case; the oldest match is updated.
        Cursor c = sdb().query("im_user", new String[] {"_id"}, "user_id=? and lower(ifnull(login_id,''))=?",
                new String[] {b.getUserId() == null ? "" : b.getUserId(), login}, null, null, "_id");
        long id;
        try { id = c.moveToFirst() ? c.getLong(0) : -1L; } finally { c.close(); }
        if (id > 0) { updateValues("im_user", id, buddyValues(b)); return id; }
        // New rows record the account and creation time; updates leave them as they were.
        ContentValues v = buddyValues(b); v.put("login_id", login); v.put("msg_created_at", nowLmt());
        return sdb().insert("im_user", null, v);
    }
    public long updateBuddy(Buddy b) { return saveBuddy(b); }
    public long saveBuddyStatus(Buddy b) { return saveBuddy(b); }
    public int deleteBuddy(long id) { return deleteById("im_user", id); }
    public int setSyncOutlook(long id, boolean sync) { return setCol("im_user", id, "sync_outlook", sync ? 1 : 0); }
    public int setIncluded(long id, boolean sync) { return setSyncOutlook(id, sync); }
    /** Fills MessageHelper.buddyList/buddyMap with the stored buddies of an account (its login or user id). */
    public void loadBuddiesToBuffer(String account) {
        // The helper's list is cleared first, then filled with buddies stored under the lowercased
        // account name or the user id.
        MessageHelper.clearBuddyList();
        String acc = account == null ? "" : account.toLowerCase(java.util.Locale.US);
        Cursor c = rawQuery("select * from im_user where lower(ifnull(login_id,'')) in (?, ?) order by user_fullname COLLATE NOCASE",
                acc, ChatSettings.getInstance(context).getUserId());
        try {
            while (c.moveToNext()) {
                Buddy b = new Buddy(c.getString(c.getColumnIndexOrThrow("user_id")), c.getString(c.getColumnIndexOrThrow("user_fullname")), null, 5);
                b.setStatusMessage(c.getString(c.getColumnIndexOrThrow("user_status")));
                b.setPhotoId(c.getString(c.getColumnIndexOrThrow("photo_id")));
                b.setLastMessage(c.getString(c.getColumnIndexOrThrow("last_message")));
                int i = c.getColumnIndexOrThrow("last_message_rowid");
                // NULL last-message fields keep the Buddy's own defaults.
                if (!c.isNull(i)) b.lastMessageRowId = c.getLong(i);
                i = c.getColumnIndexOrThrow("last_message_status");
                if (!c.isNull(i)) b.lastMessageStatus = c.getInt(i);
                b.pendingCount = c.getInt(c.getColumnIndexOrThrow("unread_count"));
                b.syncOutlook = c.getInt(c.getColumnIndexOrThrow("sync_outlook")) == 1;
                MessageHelper.loadBuddy(context, b);
            }
        } finally { c.close(); }
        // currentAccount is set after the list is full.
        MessageHelper.currentAccount = account;
    }
    /** The users a category is shared with (its item_share_with), each with the category's read-write mark. */
    public void loadCategoryUsers(String category, ArrayList<SharedUser> out) {
        Cursor c = rawQuery("select item_share_with, item_share_readwrite from categories where name=? and ifnull(deleteflag,0)=0", category == null ? "" : category);
        try {
            while (c.moveToNext()) {
                // Each USER item in item_share_with becomes one SharedUser, all of them with the
                // category's read-write mark.
                for (String u : AppUtils.splitXmlItems(c.getString(0), "USER")) {
                    SharedUser su = new SharedUser(); su.userId = u; su.readWrite = c.getInt(1) == 1;
                    out.add(su);
                }
            }
        } finally { c.close(); }
    }
    /** Marks who shares the item: the owner's user id in item_share_login. */
    public void loadHistory() { runQuery("select * from im_message order by _id desc"); }
    public void loadCategoryBuddies(ArrayList<Buddy> out, String category) {
        // Every stored buddy by name; category does not narrow the query.
        Cursor c = rawQuery("select user_id, user_fullname, user_status from im_user order by user_fullname");
        try { while (c.moveToNext()) out.add(new Buddy(c.getString(0), c.getString(1), c.getString(2), 0)); } finally { c.close(); }
    }
    public void unregisterListeners() { closeCursor(); }

    // ---------------------------------------------------------------- sync machines (sync_machine)

    protected MachineEntity readMachine(Cursor c) {
        MachineEntity m = new MachineEntity();
        m.rowId = c.getLong(c.getColumnIndexOrThrow("_id")); m.machineName = c.getString(c.getColumnIndexOrThrow("machine_name"));
        m.displayName = c.getString(c.getColumnIndexOrThrow("machine_display_name")); m.serverType = c.getInt(c.getColumnIndexOrThrow("server_type"));
        m.flags = c.getInt(c.getColumnIndexOrThrow("status")); m.lastSyncTimes = c.getString(c.getColumnIndexOrThrow("last_sync_time"));
        m.encryptionKey = c.getString(c.getColumnIndexOrThrow("machine_enc_key"));
        return m;
    }
    protected MachineEntity machineWhere(String where, String... args) {
        // The first matching row in query order, or null.
        Cursor c = sdb().query("sync_machine", null, where, args, null, null, null);
        try { return c.moveToFirst() ? readMachine(c) : null; } finally { c.close(); }
    }
    public MachineEntity findMachine(String name) { return machineWhere("machine_name=?", name == null ? "" : name); }
    public MachineEntity getMachineByName(String name) { return findMachine(name); }
    public MachineEntity loadMachine(long id) { return machineWhere("_id=?", Long.toString(id)); }
    public String getMachineName(long id) { MachineEntity m = loadMachine(id); return m == null ? null : m.machineName; }
    public long insertMachine(MachineEntity m) {
        ContentValues v = new ContentValues();
        v.put("machine_name", m.machineName); v.put("machine_display_name", m.displayName); v.put("server_type", m.serverType);
        v.put("status", m.flags); v.put("last_sync_time", m.lastSyncTimes); v.put("machine_enc_key", m.encryptionKey);
        // m.rowId takes the new id.
        m.rowId = sdb().insert("sync_machine", null, v);
        return m.rowId;
    }
    public int removeDevice(String name) { return sdb().delete("sync_machine", "machine_name=?", new String[] {name == null ? "" : name}); }
    /** The name shown for the machine's folders; a sync still finds the machine by machine_name. */
    public int updateMachineName(long id, String name) { int n = setCol("sync_machine", id, "machine_display_name", name); MachineCache.clearBuffer(); return n; }
    public int updateStatus(long id, int status) { return setCol("sync_machine", id, "status", status); }
    public int updateStatus(String name, int status) {
        ContentValues v = new ContentValues(); v.put("status", status);
        return sdb().update("sync_machine", v, "machine_name=?", new String[] {name == null ? "" : name});
    }
    public void markSyncComplete(String name) {
        // Stamps the machine's last_sync_time with now in UTC.
        ContentValues v = new ContentValues(); v.put("last_sync_time", nowLmt());
        sdb().update("sync_machine", v, "machine_name=?", new String[] {name == null ? "" : name});
    }
    /**
     * Counts the rows of the current result, not of a table.
     */
    public int countHosts() { return getRowCount(); }

    // ---------------------------------------------------------------- auto-sync hosts (autosync)

    protected ContentValues syncRecordValues(AutoSyncHostRecord r) {
        ContentValues v = new ContentValues();
        v.put("hostname", r.hostname); v.put("address", r.address); v.put("sync_mode", r.mode); v.put("start", r.start); v.put("end", r.end);
        // enabled is stored as 'True'/'False' text; each item kind's counters have columns of
        // their own.
        v.put("enabled", r.selected ? "True" : "False"); v.put("last_sync_status", r.status); v.put("last_sync_message", r.message); v.put("syncflag", r.flag);
        v.put("taskupdate", r.taskUpdates); v.put("taskupcreate", r.taskCreates); v.put("taskdelete", r.taskDeletes);
        v.put("noteupdate", r.noteUpdates); v.put("noteupcreate", r.noteCreates); v.put("notedelete", r.noteDeletes);
        v.put("eventupdate", r.eventUpdates); v.put("eventupcreate", r.eventCreates); v.put("eventdelete", r.eventDeletes);
        v.put("contactupdate", r.contactUpdates); v.put("contactupcreate", r.contactCreates); v.put("contactdelete", r.contactDeletes);
        v.put("categoryupdate", r.categoryUpdates); v.put("categoryupcreate", r.categoryCreates); v.put("categorydelete", r.categoryDeletes);
        return v;
    }
    public boolean readSyncRecord(AutoSyncHostRecord r) {
        // false with no current row; otherwise the row under the cursor is read without moving it.
        if (isAfterLast()) return false;
        r.rowId = getLong("_id"); r.hostname = getString("hostname"); r.address = getString("address"); r.mode = getString("sync_mode");
        r.start = getString("start"); r.end = getString("end"); r.selected = AppUtils.parseBoolean(getString("enabled"));
        r.status = getString("last_sync_status"); r.message = getString("last_sync_message"); r.flag = getInt("syncflag");
        r.taskUpdates = getInt("taskupdate"); r.taskCreates = getInt("taskupcreate"); r.taskDeletes = getInt("taskdelete");
        r.noteUpdates = getInt("noteupdate"); r.noteCreates = getInt("noteupcreate"); r.noteDeletes = getInt("notedelete");
        r.eventUpdates = getInt("eventupdate"); r.eventCreates = getInt("eventupcreate"); r.eventDeletes = getInt("eventdelete");
        r.contactUpdates = getInt("contactupdate"); r.contactCreates = getInt("contactupcreate"); r.contactDeletes = getInt("contactdelete");
        r.categoryUpdates = getInt("categoryupdate"); r.categoryCreates = getInt("categoryupcreate"); r.categoryDeletes = getInt("categorydelete");
        return true;
    }
    public boolean fetchHostRecord(AutoSyncHostRecord r) { return readSyncRecord(r); }
    public long saveHostRecord(AutoSyncHostRecord r) {
        // Updates when rowId is positive and that row exists, otherwise inserts and stores the new
        // id in r.rowId.
        if (r.rowId > 0 && updateValues("autosync", r.rowId, syncRecordValues(r)) > 0) return r.rowId;
        r.rowId = sdb().insert("autosync", null, syncRecordValues(r));
        return r.rowId;
    }
    public long updateSyncRecord(AutoSyncHostRecord r) { return saveHostRecord(r); }
    public int setHostEnabled(boolean on, long id) { return setCol("autosync", id, "enabled", on ? "True" : "False"); }
    /**
     * Applies to every enabled row of table t.
     */
    public void markSyncing(String t) { ContentValues v = new ContentValues(); v.put("last_sync_status", "syncing"); sdb().update(t, v, "enabled='True'", null); }
    public void beginRead() { moveToFirst(); }
    /** Items synced with a folder-sync machine (a plain sync keeps no machine row). */
    public int getSyncHistoryCount() { return (int) countWhere("sync_item", "machine_rowid>=0"); }

    // ---------------------------------------------------------------- task lists (google_tasklists) and Google Tasks maps (google_tasks)

    /** A google_tasklists row as the screens and the sync read it: id the title, name the account, token the Google id. */
    protected void readSyncKey(Cursor c, SyncKey k) {
        k.version = c.getLong(c.getColumnIndexOrThrow("_id"));
        k.id = c.getString(c.getColumnIndexOrThrow("title"));
        String account = c.getString(c.getColumnIndexOrThrow("account_name"));
        k.name = account == null ? "" : account;
        // An empty Google id reads as null.
        k.token = emptyToNull(c.getString(c.getColumnIndexOrThrow("g_tasklist_id")));
        k.dirty = c.getInt(c.getColumnIndexOrThrow("deleted_vc")) == 1;
        k.date = AppUtils.parseDate(c.getString(c.getColumnIndexOrThrow("lmtime")));
        // An lmtime that does not parse becomes time 0.
        if (k.date == null) { k.date = Calendar.getInstance(); k.date.setTimeInMillis(0L); }
    }
    /**
     * null means now.
     */
    static String listTime(Calendar c) { return AppUtils.formatDateTimeWithSeconds(c == null ? Calendar.getInstance() : c); }
    /** Lists of one account (null: every account); those marked deleted only when all. */
    public void loadTaskLists(ArrayList<SyncKey> out, String account, boolean all) {
        // Lists marked deleted_vc 1 are left out unless all; the account condition is appended
        // with ' and'.
        String where = all ? null : "ifnull(deleted_vc,0)<>1";
        String[] args = null;
        if (account != null) { where = (where == null ? "" : where + " and ") + "account_name=?"; args = new String[] {account}; }
        Cursor c = sdb().query("google_tasklists", null, where, args, null, null, "account_name, _id");
        try { while (c.moveToNext()) { SyncKey k = new SyncKey(); readSyncKey(c, k); out.add(k); } } finally { c.close(); }
    }
    public boolean loadTaskList(long id, SyncKey k) {
        Cursor c = rawQuery("select * from google_tasklists where _id=?", Long.toString(id));
        try { if (!c.moveToFirst()) return false; readSyncKey(c, k); return true; } finally { c.close(); }
    }
    public boolean loadSyncKey(long id, SyncKey k) { return loadTaskList(id, k); }
    public boolean loadTaskList(long id, TaskListInfo info) {
        SyncKey k = new SyncKey();
        if (!loadTaskList(id, k)) return false;
        info.name = k.id; info.accountName = k.name;
        return true;
    }
    /** The first list of an account, as the taskpad's "default" message asks for it. */
    public SyncKey findTaskListByName(String account) {
        long id = getDefaultTaskList(account);
        // null when the account has no list.
        if (id < 0) return null;
        SyncKey k = new SyncKey(); loadTaskList(id, k); return k;
    }
    public long getDefaultTaskList(String account) {
        // The lowest _id of the account's lists not marked deleted; -1 when none.
        return firstId("google_tasklists", "account_name=? and ifnull(deleted_vc,0)<>1", account == null ? "" : account);
    }
    public long addTaskList(String account, String name) {
        // A list made here has no Google id yet.
        ContentValues v = new ContentValues(); v.put("account_name", account); v.put("title", name); v.put("lmtime", listTime(null)); v.put("deleted_vc", 0);
        return sdb().insert("google_tasklists", null, v);
    }
    /** A list read from Google: title k.id, account k.name, Google id k.token, updated k.date. */
    public long addTaskList(SyncKey k) {
        ContentValues v = new ContentValues(); v.put("account_name", k.name); v.put("title", k.id); v.put("g_tasklist_id", k.token);
        v.put("lmtime", listTime(k.date)); v.put("deleted_vc", 0);
        k.version = sdb().insert("google_tasklists", null, v);
        return k.version;
    }
    public int updateTaskList(long id, SyncKey k) {
        ContentValues v = new ContentValues(); v.put("title", k.id);
        // A null token, or one starting with ':', is stored as NULL.
        v.put("g_tasklist_id", k.token == null || k.token.startsWith(":") ? null : k.token); v.put("lmtime", listTime(k.date));
        return updateValues("google_tasklists", id, v);
    }
    public int renameTaskList(long id, String name) {
        ContentValues v = new ContentValues(); v.put("title", name); v.put("lmtime", listTime(null));
        return updateValues("google_tasklists", id, v);
    }
    /** A list known to Google is marked deleted until the sync deletes it there; a local one goes at once. */
    public int deleteTaskList(long id) {
        // A list with no Google id is purged at once.
        if (AppUtils.isNullOrEmpty(strCol("google_tasklists", id, "g_tasklist_id"))) return purgeTaskList(id);
        ContentValues v = new ContentValues(); v.put("deleted_vc", 1); v.put("lmtime", listTime(null));
        return updateValues("google_tasklists", id, v);
    }
    /** Removes the list row and its task maps; its tasks stay as local tasks. */
    public int purgeTaskList(long id) {
        String[] a = {Long.toString(id)};
        sdb().delete("google_tasks", "tasklist_row_id=?", a);
        ContentValues v = new ContentValues(); v.put("tasklist_row_id", -1);
        // The list's tasks move to -1 (no list) before the list row goes.
        sdb().update("tasks", v, "tasklist_row_id=?", a);
        return deleteById("google_tasklists", id);
    }
    public String getListName(long id) { return getTaskListName(id); }
    /**
     * Unknown ids show the localized 'none' text.
     */
    public String getTaskListName(long id) { String n = strCol("google_tasklists", id, "title"); return n == null ? context.getString(R.string.opt_none) : n; }
    public boolean setTaskList(long taskId, long listId) { return setCol("tasks", taskId, "tasklist_row_id", listId) > 0; }
    public boolean setTaskListId(long taskId, long listId) { return setTaskList(taskId, listId); }
    /** Moves a task to another list; its copy on the old list's Google side is deleted at the next sync. */
    public boolean moveTask(long taskId, long oldList, long newList) {
        // false without writing when the list does not change.
        if (oldList == newList) return false;
        dropTaskMaps("vc_task_id=? and tasklist_row_id=?", Long.toString(taskId), Long.toString(oldList));
        return setTaskList(taskId, newList);
    }
    /** Maps never sent to Google are removed; the others are marked deleted_vc for the sync to delete on Google. */
    protected void dropTaskMaps(String where, String... args) {
        // The delete runs first, so the update after it marks only maps that carry a Google id;
        // where is wrapped in parentheses before the and.
        sdb().delete("google_tasks", "(" + where + ") and (ifnull(g_task_id,'')='' or g_task_id like ':%')", args);
        ContentValues v = new ContentValues(); v.put("deleted_vc", 1);
        sdb().update("google_tasks", v, where, args);
    }
    public void listGoogleAccounts(ArrayList<String> out) {
        Cursor c = rawQuery("select distinct account_name from google_tasklists where ifnull(account_name,'')<>''");
        try { while (c.moveToNext()) out.add(c.getString(0)); } finally { c.close(); }
    }
    /**
     * The list's task maps. With onlyNew, the list's tasks that have no map yet get one, with ":" and
     * the task id as a stand-in Google id until setGoogleIds, and only those are returned.
     */
    public void loadTaskMaps(long listId, List<TaskMap> out, boolean onlyNew) {
        String list = Long.toString(listId);
        if (onlyNew) {
            ArrayList<Long> ids = new ArrayList<Long>();
            // Tasks in the list, not flagged deleted, and with no map for this list yet.
            Cursor c = rawQuery("select _id from tasks where tasklist_row_id=? and ifnull(deleteflag,0)=0"
                    + " and _id not in (select vc_task_id from google_tasks where tasklist_row_id=? and vc_task_id is not null) order by _id", list, list);
            try { while (c.moveToNext()) ids.add(c.getLong(0)); } finally { c.close(); }
            for (Long id : ids) {
                TaskMap m = new TaskMap();
                // The map's id is ':' plus the task id until setGoogleIds stores Google's;
                // dropTaskMaps deletes such maps outright instead of marking them.
                m.taskId = ":" + id; m.ownerRowid = id.longValue(); m.dueDate = Calendar.getInstance();
                ContentValues v = new ContentValues(); v.put("g_task_id", m.taskId); v.put("tasklist_row_id", listId); v.put("vc_task_id", id); v.put("deleted_vc", 0);
                // The map row is inserted at once, so a second call finds these tasks mapped and
                // returns nothing new.
                m.rowid = sdb().insert("google_tasks", null, v);
                out.add(m);
            }
            // onlyNew returns only the maps just made, not the existing ones.
            return;
        }
        // The left join keeps maps whose task is gone; their title and notes come back NULL, and
        // the date falls back to now.
        Cursor c = rawQuery("select g._id, g.g_task_id, g.vc_task_id, g.deleted_vc, t.lmtime, t.title, t.body from google_tasks g"
                + " left join tasks t on t._id=g.vc_task_id where g.tasklist_row_id=? order by g._id", list);
        try {
            while (c.moveToNext()) {
                TaskMap m = new TaskMap();
                m.rowid = c.getLong(0); m.taskId = c.getString(1); m.ownerRowid = c.isNull(2) ? -1L : c.getLong(2);
                // completed holds the map's deleted_vc mark, not the task's status.
                m.completed = c.getInt(3) == 1;
                m.dueDate = AppUtils.parseDate(c.getString(4));
                if (m.dueDate == null) m.dueDate = Calendar.getInstance();
                m.title = c.getString(5); m.notes = c.getString(6);
                out.add(m);
            }
        } finally { c.close(); }
    }
    /** The local task linked to a list (the task is already in it, or is put into it). */
    public int setGoogleIds(long mapId, String id, String parent, String position) {
        // Replaces the map's id, for example a ':' one, with Google's, together with the parent
        // and position.
        ContentValues v = new ContentValues(); v.put("g_task_id", id); v.put("g_parent_task_id", parent); v.put("g_task_position_id", position);
        return updateValues("google_tasks", mapId, v);
    }
    public int updateTaskMeta(TaskMap m, GoogleTaskSyncRecord r) {
        ContentValues v = new ContentValues(); v.put("g_parent_task_id", r.path); v.put("g_task_position_id", r.hash);
        return updateValues("google_tasks", m.rowid, v);
    }
    /** Maps a task read from Google (r.id) to the local task made for it (r.rowid) in the list. */
    public long updateSyncRecord(GoogleTaskSyncRecord r, long listId) {
        // r.path and r.hash fill the parent and position columns; each call inserts a new map.
        ContentValues v = new ContentValues(); v.put("g_task_id", r.id); v.put("tasklist_row_id", listId); v.put("vc_task_id", r.rowid);
        v.put("g_parent_task_id", r.path); v.put("g_task_position_id", r.hash); v.put("deleted_vc", 0);
        return sdb().insert("google_tasks", null, v);
    }

    // ---------------------------------------------------------------- attachments

    public boolean saveAttachments(int type, long id, ItemAttachments a, boolean update) {
        // A negative id or no attachments does nothing and returns false.
        if (a == null || id < 0) return false;
        // The item type picks the table, and the XML processAttachedFiles returns replaces
        // att_files.
        String xml = a.processAttachedFiles(context, id, type);
        return setCol(itemTable(type), id, "att_files", xml) > 0;
    }
    public boolean saveAttachments(int type, long id, ItemAttachments a, boolean update, boolean send) { return saveAttachments(type, id, a, update); }
    public boolean saveAttachmentInfo(int type, long id, ItemAttachments a, boolean update) { return saveAttachments(type, id, a, update); }
    public boolean writeRecord(int type, long id, ItemAttachments a, boolean update, String sourceUrl) { return saveAttachments(type, id, a, update); }
    public boolean saveAttachments(int type, long id, AttachmentBuffer b, boolean update) { return saveAttachments(type, id, (ItemAttachments) b, update); }
    public boolean setItemStatus(int type, long id, AttachmentBuffer b, boolean update) { return saveAttachments(type, id, (ItemAttachments) b, update); }
    public boolean saveItem(String t, long id, boolean markSync, ItemDetails d) {
        ContentValues v = new ContentValues(); v.put("lmtime", nowLmt());
        if (markSync) v.put("syncflag", 1);
        // d.title, when set, also renames the row's title column.
        if (d != null && d.title != null) v.put("title", d.title);
        return updateValues(t, id, v) > 0;
    }

    // ---------------------------------------------------------------- desktop sync bookkeeping (sync_item)

    public void prepareSync(String t) { ContentValues v = new ContentValues(); v.put("modified", 0); sdb().update("sync_item", v, "itemtype=?", new String[] {t}); }
    public void beginCategorySync() { prepareSync("categories"); }
    /**
     * Clears syncflag on every row of t.
     */
    public void endSync(String t) { ContentValues v = new ContentValues(); v.put("syncflag", 0); sdb().update(t, v, null, null); }
    /** After a restore: every item is to be sent again. */
    public void markAllItemsForSync() { for (String t : ITEM_TABLES) { ContentValues v = new ContentValues(); v.put("syncflag", 1); sdb().update(t, v, null, null); } }
    /** A new auto-sync run: every host is to be synced again. */
    public void resetSyncFlags() { ContentValues v = new ContentValues(); v.put("syncflag", 0); sdb().update("autosync", v, null, null); }
    public int countSyncItems() { return (int) countWhere("sync_item", null); }
    public int checkUnsynced(long machine, String t) {
        // Rows of t with no sync_item record for that machine and table.
        return (int) countWhere(t, "_id not in (select itemid from sync_item where machine_rowid=? and itemtype=?)", Long.toString(machine), t);
    }
    public void openSyncCursor(long machine, ArrayList<FolderItem> folders, String t, String catFilter, String storeId, int mode,
            String a, String b, String c, boolean all, boolean x, boolean y) {
        // Any earlier sync cursor is closed first.
        if (syncCursor != null) syncCursor.close();
        syncCursor = null;
        // Three modes: all lists deletions since a, y lists every row, and otherwise rows flagged
        // changed or never sent to this machine.
        currentTable = t;
        if (all) queryDeletedItems(t, AppUtils.convertToUtc(a)); // the phone's deletions since the sync mark (local time; deleted_items keeps UTC)
        else if (y) runQuery("select * from " + t); // every item, for the peer to name those it has deleted
        else runQuery("select * from " + t + " where ifnull(syncflag,0)=1 or _id not in (select itemid from sync_item where machine_rowid=? and itemtype=?)", Long.toString(machine), t);
    }
    /** The items of a table changed since, or never sent in, a sync with the machine, into the list of its kind. */
    public void collectUnsynced(long machine, String t, ArrayList<ItemEntity> notes, ArrayList<TaskItem> tasks, ArrayList<EventData> events) {
        String[] ids = idList(t, "ifnull(syncflag,0)=1 or _id not in (select itemid from sync_item where machine_rowid=? and itemtype=?)",
                Long.toString(machine), t).split(",");
        for (String s : ids) {
            long id = parseLongSafe(s, -1L);
            if (id <= 0) continue;
            // Each item is loaded through getNote, getTask or getEvent, which replace the current
            // cursor, so it is closed at the end.
            if (notes != null && "notes".equals(t)) { ItemEntity n = getNote(id, false); if (n != null) notes.add(n); }
            if (tasks != null && "tasks".equals(t)) { TaskItem k = getTask(id, false); if (k != null) tasks.add(k); }
            if (events != null && "events".equals(t)) { EventData e = getEvent(id, false); if (e != null) events.add(e); }
        }
        closeCursor();
    }
    public void queryUnsyncItems(long machine, ArrayList<FolderEntity> folders, String t, String catFilter, String storeId, int mode,
            String a, String b, String c, boolean all, boolean x, boolean y) {
        openSyncCursor(machine, null, t, catFilter, storeId, mode, a, b, c, all, x, y);
    }
    public void queryItems(String t, String where, String[] args) { currentTable = t; runQuery("select * from " + t + (emptyToNull(where) == null ? "" : " where " + where), args == null ? new String[0] : args); }
    /**
     * Returns the sync_item row's own _id, narrowed to int.
     */
    public int findItemRowId(long machine, String entryId) { return (int) firstId("sync_item", "machine_rowid=? and entryid=?", Long.toString(machine), entryId == null ? "" : entryId); }
    public long findItemRowIdInTable(long machine, String t, String entryId) {
        // The local item id recorded for that machine, table and entry id; -1 when the desktop
        // item is new here.
        Cursor c = rawQuery("select itemid from sync_item where machine_rowid=? and itemtype=? and entryid=?", Long.toString(machine), t, entryId == null ? "" : entryId);
        try { return c.moveToFirst() ? c.getLong(0) : -1L; } finally { c.close(); }
    }
    public long saveSyncInfo(String t, long itemId, String entryId, String machineName, String lmt) {
        MachineEntity m = findMachine(machineName);
        long machine = m == null ? -9999L : m.rowId; // a plain desktop sync has no machine row
        if (m == null) setCol(t, itemId, "entryid", entryId); // and sends the item back under this id
        ContentValues v = new ContentValues();
        // modified 1 marks the record as touched in this run; prepareSync clears it before the
        // next.
        v.put("machine_rowid", machine); v.put("itemid", itemId); v.put("itemtype", t); v.put("entryid", entryId); v.put("outlook_lmt", lmt); v.put("modified", 1);
        // One record per machine, table and item: an existing one is updated, otherwise a new one
        // inserted.
        long id = firstId("sync_item", "machine_rowid=? and itemtype=? and itemid=?", Long.toString(machine), t, Long.toString(itemId));
        if (id > 0) { updateValues("sync_item", id, v); return id; }
        return sdb().insert("sync_item", null, v);
    }
    /**
     * flag 1 clears syncflag; any other value sets it.
     */
    public int markSyncProcessed(String t, long itemId, int flag) { return setCol(t, itemId, "syncflag", flag == 1 ? 0 : 1); }
    public int setItemModifiedFlag(long machine, String t, long itemId, String entryId, String lmt) {
        ContentValues v = new ContentValues(); v.put("modified", 1); v.put("outlook_lmt", lmt);
        return sdb().update("sync_item", v, "machine_rowid=? and itemtype=? and itemid=?", new String[] {Long.toString(machine), t, Long.toString(itemId)});
    }
    public int updateOutlookEntry(long machine, String t, long itemId, long folder, String entryId, boolean modified, String lmt) {
        ContentValues v = new ContentValues(); v.put("entryid", entryId); v.put("outlook_lmt", lmt); v.put("folder_rowid", folder); v.put("modified", modified ? 1 : 0);
        return sdb().update("sync_item", v, "machine_rowid=? and itemtype=? and itemid=?", new String[] {Long.toString(machine), t, Long.toString(itemId)});
    }
    public String getOutlookLastModified(long machine, String t, long itemId) {
        Cursor c = rawQuery("select outlook_lmt from sync_item where machine_rowid=? and itemtype=? and itemid=?", Long.toString(machine), t, Long.toString(itemId));
        try { return c.moveToFirst() ? c.getString(0) : null; } finally { c.close(); }
    }
    public int deleteSyncedItem(long machine, String t, String entryId) {
        // The local item, if still there, goes through deleteItem, whose deleted_items record the
        // next line removes again.
        long id = findItemRowIdInTable(machine, t, entryId);
        if (id > 0 && isRowValid(t, id)) deleteItem(t, id, false, (ItemDetails) null);
        sdb().delete("deleted_items", "itemtype=? and entryid=?", new String[] {t, entryId == null ? "" : entryId}); // the peer has it deleted: nothing to send it
        // Returns how many sync_item records went.
        return sdb().delete("sync_item", "machine_rowid=? and itemtype=? and entryid=?", new String[] {Long.toString(machine), t, entryId == null ? "" : entryId});
    }
    public int deleteByEntryId(long machine, String t, String entryId, String machineName) { return deleteSyncedItem(machine, t, entryId); }
    public int deleteCategoryForAccount(long machine, long id) { return deleteItem("categories", id, false, (ItemDetails) null) ? 1 : 0; }
    public String getCategoriesSyncTime(long machine) { return getProperty("LASTSYNC-" + machine, "categories", ""); }
    public int rebuildCategories(long machine) {
        int added = 0;
        java.util.HashSet<String> known = new java.util.HashSet<String>();
        Cursor c = rawQuery("select name from categories");
        try { while (c.moveToNext()) known.add(c.getString(0)); } finally { c.close(); }
        for (String t : new String[] {"notes", "tasks", "contacts", "events"}) {
            Cursor k = rawQuery("select distinct categories from " + t + " where ifnull(categories,'')<>''");
            try {
                // Each name in an item's list that is not yet a category is added with colour '';
                // the set keeps a name used in several tables from being added twice. Returns how
                // many were added.
                while (k.moveToNext()) for (String n : k.getString(0).split(",")) {
                    String name = n.trim();
                    if (name.length() > 0 && known.add(name)) { insertCategory(name, "", null); added++; }
                }
            } finally { k.close(); }
        }
        return added;
    }
    public int processCategoryXml(String xml, String storeId, long machine) {
        int n = 0;
        for (String item : AppUtils.splitXmlItems(xml, "category")) {
            String name = AppUtils.extractVcTagValue(item, "name");
            if (AppUtils.isNullOrEmpty(name)) continue;
            // Known names are matched by exact text; new ones are inserted with their colour.
            long id = firstId("categories", "name=?", name);
            if (id < 0) { id = insertCategory(name, AppUtils.extractVcTagValue(item, "olcolorcode"), null); n = 2; } // DesktopSyncThread's code for added
            saveSyncInfo("categories", id, AppUtils.extractVcTagValue(item, "entryid"), getMachineName(machine), AppUtils.extractVcTagValue(item, "lmtime")); markSyncProcessed("categories", id, 1);
        }
        // n stays 0 when every name already existed and is 2 once one was added.
        return n;
    }
    public int processNoteXml(String xml, long machine, String storeId, int rule, boolean refresh, boolean restore, SyncItemResult r) {
        int n = 0;
        for (String item : AppUtils.splitXmlItems(xml, "note")) {
            ItemEntity e = new ItemEntity();
            e.title = AppUtils.extractVcTagValue(item, "title"); e.body = AppUtils.extractVcTagValue(item, "body");
            e.category = AppUtils.extractVcTagValue(item, "categories"); e.entryId = AppUtils.extractVcTagValue(item, "entryid");
            e.lmt = AppUtils.extractVcTagValue(item, "lmtime"); e.storeId = storeId;
            // The note is found through the sync_item record for this machine and entry id, not by
            // guid.
            long id = findItemRowIdInTable(machine, "notes", e.entryId);
            n = id > 0 ? 1 : 2; // as DesktopSyncThread reads it: 1 updated, 2 added
            if (id > 0) { updateNote(id, e.title, e.body, e.category, null, null, null, null, 1, e.lmt, null); if (r != null) r.mode = 2; }
            else { id = insertNote(e, 0, null, null, 1, e.lmt, null); if (r != null) r.mode = 1; }
            if (r != null) r.rowId = id;
            saveSyncInfo("notes", (int) id, e.entryId, getMachineName(machine), e.lmt); markSyncProcessed("notes", id, 1); // in step with the peer: no change of the phone's to send back
        }
        // With several notes in the XML, n and r describe the last one.
        return n;
    }
    public int importSource(int type, Handler h, boolean a, boolean b, String x, SyncSession s) { return importContacts(type, h, a, b, null, null); }

    // ---------------------------------------------------------------- item XML for sync and sharing

    protected String rowXml(String t) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; cursor != null && i < cursor.getColumnCount(); i++) {
            // Blob columns such as the contact photo are skipped here; getContactXml adds the
            // photo.
            if (cursor.getType(i) == Cursor.FIELD_TYPE_BLOB) continue;
            // Each other column becomes one element named after it, in column order.
            b.append(AppUtils.wrapXMLField(cursor.getColumnName(i), cursor.getString(i)));
        }
        return b.toString();
    }
    public String getItemXmlByType(int type, long id) {
        String t = itemTable(type);
        // A one-row cursor is swapped in so rowXml can read it; it is closed and the caller's
        // cursor restored in finally, so a list walk is not disturbed.
        Cursor keep = cursor; cursor = rawQuery("select * from " + t + " where _id=?", Long.toString(id));
        try { return cursor.moveToFirst() ? rowXml(t) : ""; } finally { cursor.close(); cursor = keep; }
    }
    /**
     * The row under the current cursor; '' when past the end.
     */
    public String getRecordXml(int type, int mode, long machine, String t, String x) { return isAfterLast() ? "" : rowXml(t); }
    public String buildItemXml(int type, int mode, long machine, String t, String x) { return getRecordXml(type, mode, machine, t, x); }
    public String getContactXml(int reader, int mode, long machine, String t, boolean withPhoto, String x) {
        String xml = rowXml(t);
        // With withPhoto, the picture is appended as one Base64 line after the fields.
        if (withPhoto) { byte[] p = getBlob("ContactPicture"); if (p != null) xml += AppUtils.wrapXMLField("ContactPicture", android.util.Base64.encodeToString(p, android.util.Base64.NO_WRAP)); }
        return xml;
    }
    public String buildFilterXml(String list, long folder, ArrayList<String> cats, ArrayList<String> statuses, String search, String sort) {
        StringBuilder b = new StringBuilder();
        b.append(AppUtils.wrapXMLField("tasklist", list)).append(AppUtils.wrapXMLField("folder", Long.toString(folder)));
        // null lists give empty elements; items are joined with ','.
        b.append(AppUtils.wrapXMLField("categories", cats == null ? "" : android.text.TextUtils.join(",", cats)));
        b.append(AppUtils.wrapXMLField("status", statuses == null ? "" : android.text.TextUtils.join(",", statuses)));
        b.append(AppUtils.wrapXMLField("search", search)).append(AppUtils.wrapXMLField("sort", sort));
        return b.toString();
    }

    // ---------------------------------------------------------------- the phone's call log, SMS, contacts and calendar

    public void queryCalls(String where) {
        try {
            // Call log rows, newest first, become the current cursor.
            Cursor c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, null, where, null, "date DESC");
            setCursor(c);
        } catch (SecurityException e) {
            // Without permission the current result is cleared.
            Logger.log("queryCalls: " + e.getMessage()); setCursor(null);
        }
    }
    public int deleteCall(long id) {
        try { return context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[] {Long.toString(id)}); }
        catch (SecurityException e) { Logger.log("deleteCall: " + e.getMessage()); return 0; }
    }
    public void querySms(String where) {
        try {
            // SMS rows, newest first, become the current cursor; any RuntimeException clears it.
            Cursor c = context.getContentResolver().query(Uri.parse("content://sms"), null, where, null, "date DESC");
            setCursor(c);
        } catch (RuntimeException e) {
            Logger.log("querySms: " + e.getMessage()); setCursor(null);
        }
    }

    /** Copies the phone's contacts (the import account's raw contacts) into the contacts table; returns how many were created. */
    public int importContacts(int mode, Handler h, boolean a, boolean b, String x, String y) {
        int n = 0;
        try {
            ContactHandler phone = new ContactHandler(context);
            ContactDatabase settings = new ContactDatabase(context);
            Cursor c = phone.getContactIdCursor(AppUtils.getAccountNameImport(this));
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        // A phone contact already imported, with the same rawcontactid, is
                        // skipped, so running the import again adds no duplicates.
                        if (firstId("contacts", "rawcontactid=?", c.getString(0)) > 0) continue;
                        // name, phones, e-mails, addresses, company, note and photo, as ContactHandler reads them
                        Contact ct = new Contact();
                        phone.loadContact(c.getLong(0), ct, settings);
                        // Contacts with nothing usable are skipped.
                        if (!ct.hasUsableData(true)) continue;
                        ct.fileAs = ct.getDisplayName();
                        // Each new contact goes through insertContact, so it gets a guid, the sync
                        // flag and counter updates.
                        insertContact(ct, 0, null, null, 0, null, false, null); n++;
                    }
                } finally { c.close(); }
            }
        } catch (SecurityException e) {
            Logger.log("importContacts: " + e.getMessage());
        }
        // the import summaries read these counts; the import creates and updates nothing else
        importCreatedCount = createdCount = n; importUpdatedCount = updatedCount = 0;
        // Message 0 goes to h after the import.
        if (h != null) h.sendEmptyMessage(0);
        return n;
    }
    public int syncContacts(Handler h) { return importContacts(0, h, false, false, null, null); }
    public int buildContacts(Handler h, boolean a, boolean rebuild) { return importContacts(0, h, a, rebuild, null, null); }
    public int moveContacts(Handler h) { return importContacts(0, h, false, false, null, null); }
    /**
     * Sends message 0 before counting; the count is of contacts with neither a full name nor a
     * company.
     */
    public int checkContacts(Handler h) { if (h != null) h.sendEmptyMessage(0); return countInvalidContacts(null); }
    public int countInvalidContacts(Handler h) { return (int) countWhere("contacts", "ifnull(FullName,'')='' and ifnull(CompanyName,'')=''"); }
    public void addContact(Object o) { }

    /** Copies the device calendar's events between two date keys into the events table. */
    public int importEvents(String startKey, String endKey, Handler h, boolean notify) {
        ArrayList<EventItem> list = new ArrayList<EventItem>();
        addAndroidEvents(startKey, endKey, list, null);
        int n = 0;
        for (EventItem ei : list) {
            // an event imported before (same title and times) is not added again
            if (firstId("events", "ifnull(title,'')=? and start=? and end=?", AppUtils.nullToEmpty(ei.getSubject()), ei.getStartDateTime(), ei.getEndDateTime()) > 0) continue;
            EventData e = new EventData();
            e.title = ei.getSubject(); e.start = ei.getStartDateTime(); e.end = ei.getEndDateTime(); e.setAllDayEvent(ei.getAllDayText());
            // the location and notes are kept on the phone's event itself
            Cursor d = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, new String[] {"eventLocation", "description"},
                    "_id=?", new String[] {Long.toString(ei.getEntryId())}, null);
            // The provider is asked per event; a null cursor leaves location and body empty.
            if (d != null) try { if (d.moveToFirst()) { e.location = d.getString(0); e.body = d.getString(1); } } finally { d.close(); }
            // Each new event goes through insertEvent, so it gets a guid and the sync flag.
            insertEvent(e); n++;
        }
        // These counts describe only this import.
        importedEventAdds = importCreatedCount = createdCount = n; importUpdatedCount = updatedCount = 0;
        if (h != null) h.sendEmptyMessage(0);
        return n;
    }
    public int importEvents(String s, String e, Handler h, boolean notify, String a, String b, long ts) { return importEvents(s, e, h, notify); }
    /**
     * Imports from today's date key to three months ahead.
     */
    public int syncCalendar(Handler h) { Calendar c = Calendar.getInstance(); String s = AppUtils.formatDateKey(c); c.add(Calendar.MONTH, 3); return importEvents(s, AppUtils.formatDateKey(c), h, false); }
    public int syncCalendars(Handler h) { return syncCalendar(h); }
    public int synchronize(Handler h, boolean a, boolean b) { return syncCalendar(h); }
    public int refreshEvents(Handler h) { return syncCalendar(h); }
    /**
     * Deletes events with a calid of 0 or more and no entryid, then imports again.
     */
    public int recreateEvents(Handler h, int period) { sdb().delete("events", "calid>=0 and entryid is null", null); return syncCalendar(h); }
    public int deleteRecurring(Handler h, int action) {
        // Deletes every recurring event row with no deleted_items records.
        int n = sdb().delete("events", "IsRecurring='True'", null);
        if (h != null) h.sendEmptyMessage(0);
        return n;
    }
    public void upgradeEvents5(Handler h) { ContactDatabase.upgradeSchema(sdb(), 0); }
    public void upgradeEventAlarms5(Handler h) { refreshReminders(); }
    public void upgradeEventExceptions5(Handler h) { ContactDatabase.upgradeSchema(sdb(), 0); }
    public void upgradeTasks5(Handler h) { ContactDatabase.upgradeSchema(sdb(), 0); }
    public void loadLocations(ArrayList<String> out) {
        Cursor c = rawQuery("select distinct location from events where ifnull(location,'')<>'' order by location");
        try { while (c.moveToNext()) out.add(c.getString(0)); } finally { c.close(); }
    }

    // ---------------------------------------------------------------- maintenance and change notices

    public void resetDatabase(Handler h, int scope, boolean keepCache, boolean keepFiles) {
        clearAllData();
        // keepCache false also deletes every setting.
        if (!keepCache) sdb().delete("properties", null, null);
        if (h != null) h.sendEmptyMessage(0);
    }
    public void resetTable(String t, String a, String b) { query(t, a, b, null); }
    public void resetState() { closeCursor(); }
    public void dropIndex() { sdb().execSQL("DROP INDEX IF EXISTS idx_properties"); }
    public void clearIndex() { dropIndex(); }
    public void refreshIndexes() { sdb().execSQL("CREATE INDEX IF NOT EXISTS idx_properties ON properties(name, section)"); }
    public void rebuildIndex(Handler h, boolean a, boolean b) { dropIndex(); refreshIndexes(); if (h != null) h.sendEmptyMessage(0); }
    public void reloadIndex(Handler h, boolean a, boolean b) { rebuildIndex(h, a, b); }
    /**
     * Deletes done reminder rows (status '2').
     */
    public void runDailyMaintenance() { sdb().delete("notifications", "status='2'", null); }
    public void invalidateCache(String t) { markChanged(t); }
    /**
     * Stores the change time in the setting 'changed', with the table as its section.
     */
    public void markChanged(String t) { setProperty("changed", t, nowLmt()); }
    /**
     * Starts the widget service directly, without the isFirstRun check markWidgetsChanged makes.
     */
    public void notifyChange(String t) { markChanged(t); AppUtils.startUpdateWidgetsService(context); }
    public void notifyChanged(String t) { notifyChange(t); }
    public void notifyTableChanged(String t) { notifyChange(t); }
    public void refreshGroup(String t) { notifyChange(t); }
    public void notifyContactsChanged() { notifyChange("contacts"); }

    // ---------------------------------------------------------------- values encrypted with a passphrase (AES, key = SHA-256 of the phrase)

    public String encrypt(String plain, String phrase) {
        if (plain == null) return null;
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            // A fresh random 16-byte IV for each call, so the same text encrypts differently each
            // time.
            byte[] iv = new byte[16];
            new java.security.SecureRandom().nextBytes(iv);
            c.init(javax.crypto.Cipher.ENCRYPT_MODE, aesKey(phrase), new javax.crypto.spec.IvParameterSpec(iv));
            byte[] ct = c.doFinal(plain.getBytes("UTF-8"));
            byte[] all = new byte[iv.length + ct.length];
            // The output is the Base64 of the IV followed by the ciphertext, which decrypt splits
            // at byte 16.
            System.arraycopy(iv, 0, all, 0, iv.length); System.arraycopy(ct, 0, all, iv.length, ct.length);
            return android.util.Base64.encodeToString(all, android.util.Base64.NO_WRAP);
        } catch (java.security.GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            // Failures are logged and give null.
            Logger.log("encrypt: " + e.getMessage()); return null;
        }
    }
    public String decrypt(String enc, String phrase) {
        // Empty input is returned as it was given.
        if (AppUtils.isEmpty(enc)) return enc;
        try {
            byte[] all = android.util.Base64.decode(enc, android.util.Base64.NO_WRAP);
            // Fewer than 17 bytes cannot hold the 16-byte IV and any ciphertext, so null is
            // returned.
            if (all.length < 17) return null;
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, aesKey(phrase), new javax.crypto.spec.IvParameterSpec(all, 0, 16));
            return new String(c.doFinal(all, 16, all.length - 16), "UTF-8");
        } catch (java.security.GeneralSecurityException | java.io.UnsupportedEncodingException | IllegalArgumentException e) {
            Logger.log("decrypt: " + e.getMessage()); return null;
        }
    }
    public String decryptValue(String enc, String phrase) { return decrypt(enc, phrase); }
    static javax.crypto.spec.SecretKeySpec aesKey(String phrase) throws java.security.GeneralSecurityException {
        // SHA-256 gives 32 bytes, so the key is AES-256.
        byte[] k = java.security.MessageDigest.getInstance("SHA-256").digest((phrase == null ? "" : phrase).getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new javax.crypto.spec.SecretKeySpec(k, "AES");
    }
    /** Encrypts (mode 1) or decrypts (mode 0) the bodies of notes and tasks with the device key. */
    public void applyEncryption(int mode, Handler h) {
        String key = AppUtils.getAndroidId(context);
        for (String t : new String[] {"notes", "tasks"}) {
            // Only rows in the other state are read, so running the same mode twice changes
            // nothing the second time.
            Cursor c = rawQuery("select _id, body from " + t + " where ifnull(encrypted,0)=?", mode == 1 ? "0" : "1");
            try {
                while (c.moveToNext()) {
                    String body = mode == 1 ? encrypt(c.getString(1), key) : decrypt(c.getString(1), key);
                    if (body == null && c.getString(1) != null) continue; // left as it is, not overwritten
                    ContentValues v = new ContentValues(); v.put("body", body); v.put("encrypted", mode == 1 ? 1 : 0);
                    // The write goes through updateValues, which keeps the widget flags in step.
                    updateValues(t, c.getLong(0), v);
                }
            } finally { c.close(); }
        }
        // The mode is recorded after all rows are done.
        setProperty("encryption_mode", "", Integer.toString(mode));
        if (h != null) h.sendEmptyMessage(0);
    }

    // ---------------------------------------------------------------- sharing items with chat friends

    public void saveItemShare(String t, long id, String shareXml, boolean share, int syncMode) {
        ContentValues v = new ContentValues();
        // Sharing stores the share XML and a mode of at least 1; unsharing stores NULL and 0.
        v.put("item_share_with", share ? shareXml : null); v.put("item_share_mode", share ? Math.max(1, syncMode) : 0); v.put("lmtime", nowLmt());
        updateValues(t, id, v);
    }
    /**
     * Shares on every call; a negative syncMode becomes 1.
     */
    public void updateItemShareInfo(String t, long id, String shareXml, boolean share, int syncMode) { saveItemShare(t, id, shareXml, true, syncMode < 0 ? 1 : syncMode); }
    public void removeItemShare(String t, long id) { saveItemShare(t, id, null, false, 0); }
    public void loadItemBuddies(String t, long id, ArrayList<Buddy> out) { AppUtils.loadSharedUsers(context, strCol(t, id, "item_share_with"), out); }
    public void getSharedUserIds(String t, long id, ArrayList<String> out) {
        // A user id is added once even when named twice.
        for (String u : AppUtils.splitXmlItems(strCol(t, id, "item_share_with"), "USER")) if (!out.contains(u)) out.add(u);
    }
    public String getCategories(long id, String t) { return strCol(t, id, "categories"); }
    public void parseCategoryNames(String cats, ArrayList<String> out) {
        if (AppUtils.isEmpty(cats)) return;
        // Names are trimmed, empty ones skipped and each added once.
        for (String c : cats.split(",")) if (c.trim().length() > 0 && !out.contains(c.trim())) out.add(c.trim());
    }
    /** The events' and tasks' ids (in order, for filterItems' binary search) that the filter's categories let through. */
    public boolean applyCategoryFilter(FilterCriteria f, String filterXml, boolean showTasks) {
        // Both id lists are replaced, events into selectedIds and tasks into pendingIds; the
        // method returns true.
        f.selectedIds.clear();
        f.selectedIds.addAll(filteredIds("events", filterXml, null));
        f.pendingIds.clear();
        f.pendingIds.addAll(filteredIds("tasks", filterXml, null));
        return true;
    }
    public long createNote(String title, String body, String cats, long folder, String guids, String links, Integer source, String lmt, SaveParams p) {
        ItemEntity n = new ItemEntity(); n.title = title; n.body = body; n.category = cats; n.primaryFolder = folder;
        return insertNote(n, folder, guids, links, source, lmt, p);
    }
    /**
     * An empty value falls back to the table's default_group_name setting.
     */
    public String withDefault(String value, String t) { return AppUtils.isEmpty(value) ? getProperty("default_group_name", t, "") : value; }
    public int removeItemByGuid(String t, String guid) {
        long id = getRowIdByGuid(t, guid);
        return id > 0 && deleteItem(t, id, false, (ItemDetails) null) ? 1 : 0;
    }
    public void setItemSyncState(String t, long id, int state) { setCol(t, id, "syncflag", state); }
    public void updateItemLmt(String t, long id, String lmt) { setCol(t, id, "lmtime", lmt); }
    public int updateRows(String t, String where, String[] args) {
        // A plain update: flags the matching rows for sync without touching lmtime or widgets.
        ContentValues v = new ContentValues(); v.put("syncflag", 1);
        return sdb().update(t, v, where, args);
    }
    public boolean updateRow(String t, long id, boolean markSync, RowResult r) {
        ContentValues v = new ContentValues(); v.put("lmtime", nowLmt());
        if (markSync) v.put("syncflag", 1);
        boolean ok = updateValues(t, id, v) > 0;
        // r reports the id and whether a row was updated.
        if (r != null) { r.rowId = id; r.updated = ok; }
        return ok;
    }
    public void saveAttachedFiles(int type, long id, ItemAttachments a, boolean update) { saveAttachments(type, id, a, update); }
    public void removeAttachments(int type, long id, ItemAttachments a, boolean update) { setCol(itemTable(type), id, "att_files", (String) null); }

    // ---------------------------------------------------------------- more desktop/V2V sync bookkeeping

    public MachineEntity getMachineRecord(String name) {
        MachineEntity m = findMachine(name);
        // Creates a machine row named name when none exists, so the caller gets a record with the
        // new rowId.
        if (m == null) { m = new MachineEntity(); m.machineName = name; insertMachine(m); }
        return m;
    }
    public void setConfigValue(String n, String s, String v) { setProperty(n, s, v); }
    public void updateSyncLmt(long machine, String t, long itemId, String deleted, String lmt) {
        ContentValues v = new ContentValues(); v.put("outlook_lmt", lmt); v.put("deleteflag", AppUtils.parseBoolean(deleted) ? 1 : 0);
        // Update first, insert when no record matched, so one record per machine, table and item;
        // deleted is parsed as a boolean into deleteflag.
        if (sdb().update("sync_item", v, "machine_rowid=? and itemtype=? and itemid=?", new String[] {Long.toString(machine), t, Long.toString(itemId)}) == 0) {
            v.put("machine_rowid", machine); v.put("itemtype", t); v.put("itemid", itemId);
            sdb().insert("sync_item", null, v);
        }
    }
    public void updateMachineItemLmt(long machine, String t, long itemId, String deleted, String lmt) { updateSyncLmt(machine, t, itemId, deleted, lmt); }
    public String loadFoldersSyncTime(ArrayList<FolderItem> folders, String xml, String t, String x, long machine) {
        String oldest = null;
        for (FolderItem f : folders) {
            FolderEntity e = loadFolder(f.rowId);
            // Each folder's time is refreshed from its stored row.
            if (e != null) f.lastSyncTime = e.lastSyncTime;
            // The oldest time wins, so the next sync covers every folder from its own last time;
            // text comparison orders them because the times share one digit format.
            if (f.lastSyncTime != null && (oldest == null || f.lastSyncTime.compareTo(oldest) < 0)) oldest = f.lastSyncTime;
        }
        // With no folder times, the machine's LASTSYNC setting for the table is used, with a fixed
        // early fourteen-digit time as its default.
        return oldest == null ? getProperty("LASTSYNC-" + machine, t, "19000101000000") : oldest;
    }
    public void loadTargetFolders(ArrayList<FolderItem> out, long folder, String t) { loadFolders(out, -1L, t); }
    public void querySyncItems(long machine, ArrayList<FolderItem> folders, String t, String catFilter, String storeId, int mode,
            String a, String b, String c, boolean all, boolean x, boolean y) {
        // a phone-to-phone sync (no machine row) sends what changed since its last sync time a
        if (all || machine > 0 || AppUtils.isNullOrEmpty(a)) { openSyncCursor(machine, folders, t, catFilter, storeId, mode, a, b, c, all, x, y); return; }
        currentTable = t;
        // lmtime is compared with a as text, so a must be in lmtime's digit form; rows with no
        // lmtime are sent as well.
        runQuery("select * from " + t + " where lmtime>? or lmtime is null", a);
    }
    public void buildItemSyncMessage(SyncMessage m, long lastRowId, String machine, String x, String machine2, boolean withFiles) {
        m.xml = getItemXmlByType(m.itemType, m.itemRowId);
        if (m.itemType == 2) m.xml = AppUtils.wrapXMLField("events", m.xml); // the receiver reads an event from its <events> element
        // Reading the guid may create and store one.
        m.itemGuid = getItemGuid(m.itemType, m.itemRowId);
    }
    public void buildCategorySyncMessage(SyncMessage m, long lastRowId, String machine, String x, String machine2) {
        m.xml = getItemXmlByType(7, m.itemRowId);
        m.itemGuid = getItemGuid(7, m.itemRowId);
    }
    public long insertRequest(AttachmentRequest r, long machine, String machineName, String syncId, String source) {
        ContentValues v = new ContentValues();
        // Keeps the sender, target machine name, status and creation time.
        v.put("fromuser", r.fromUser); v.put("touser", machineName); v.put("msg_status", Integer.toString(r.status)); v.put("msg_created_at", nowLmt());
        return sdb().insert("im_request", null, v);
    }
    public int importCalendarRange(String startKey, String endKey, Handler h, boolean notify, String x, SyncSession s, long ts) { return importEvents(startKey, endKey, h, notify); }

    /** Creates or updates a note from desktop XML; returns 1 created, 2 updated, 0 nothing. */
    public int importOutlookNote(String xml, long machine, String entryId, int rule, boolean a, boolean b, ItemDetails d) {
        SyncItemResult r = new SyncItemResult();
        // Any entryid in the XML is replaced with the given one, the XML is wrapped as a single
        // note, and the outcome is read back from r.
        processNoteXml(AppUtils.wrapXMLField("note", AppUtils.removeXMLField(xml, "entryid") + AppUtils.wrapXMLField("entryid", entryId)), machine, null, rule, a, b, r);
        if (d != null) d.rowId = r.rowId;
        // r.mode stays 0 only when no note was found in the XML.
        return r.mode;
    }
    public int importOutlookTask(String xml, long machine, String entryId, int rule, boolean a, boolean b, boolean c, ItemDetails d) {
        TaskItem t = new TaskItem(); t.loadXml(xml); t.entryId = entryId;
        long id = findItemRowIdInTable(machine, "tasks", entryId);
        if (id > 0) t.listRowId = longCol("tasks", id, "tasklist_row_id", -1L); // the desktop's copy names no task list: it stays in its own
        // A known task is updated without the sync flag; an unknown one, or a failed update, is
        // inserted. The result is 2 for updated and 1 for inserted.
        int mode = id > 0 && updateTask(id, t, t.lastModified, false, d) ? 2 : 0;
        if (mode == 0) { id = insertTask(t, t.primaryFolder, t.lastModified, Integer.valueOf(1), d); mode = 1; }
        // Recording the sync info and clearing syncflag keeps the task from being sent back to the
        // desktop.
        saveSyncInfo("tasks", (int) id, entryId, getMachineName(machine), t.lastModified); markSyncProcessed("tasks", id, 1);
        return mode;
    }
    public int importOutlookEvent(String xml, long machine, String entryId, int rule, boolean a, boolean b, boolean c, ItemDetails d) {
        EventData e = new EventData(); e.loadFromXml(context, xml, false);
        long id = findItemRowIdInTable(machine, "events", entryId);
        // Same rule as for tasks: update a known event without the sync flag, otherwise insert.
        int mode = id > 0 && updateEvent(id, e, false, d) ? 2 : 0;
        if (mode == 0) { id = insertEvent(e, e.folderId, e.lastModifiedTime, 1, null, -1, false, null, d); mode = 1; }
        updateColumn("events", id, "entryid", entryId); // a plain sync sends the item back under this id
        saveSyncInfo("events", (int) id, entryId, getMachineName(machine), e.lastModifiedTime); markSyncProcessed("events", id, 1);
        return mode;
    }
    public int importOutlookContact(String xml, long machine, String entryId, int rule, boolean a, String storeId, byte[] photo, int photoMode,
            boolean b, boolean c, boolean e2, ItemDetails d) {
        Contact ct = new Contact(); ct.loadXml(null, xml, -1L, false, false, false);
        if (photo != null) { ct.picture = photo; ct.hasPicture = "True"; }
        long id = findItemRowIdInTable(machine, "contacts", entryId);
        // Same rule again for contacts, with the photo set on the contact beforehand.
        int mode = id > 0 && updateContact(id, ct, null, null, 1, ct.lastModifiedTime, false, d) ? 2 : 0;
        if (mode == 0) { id = insertContact(ct, ct.primaryFolderId, null, null, 1, ct.lastModifiedTime, false, d); mode = 1; }
        updateColumn("contacts", id, "entryid", entryId);
        saveSyncInfo("contacts", (int) id, entryId, getMachineName(machine), ct.lastModifiedTime); markSyncProcessed("contacts", id, 1);
        return mode;
    }
    public int processTaskXml(String xml, long machine, String storeId, int rule, boolean a, boolean b, boolean c, SyncItemResult r) {
        int n = 0;
        // For each task n becomes 2 when it was inserted and 1 when updated, the reverse of the
        // mode numbers, so n speaks in processNoteXml's codes and describes the last task.
        for (String item : AppUtils.splitXmlItems(xml, "task")) { int m = importOutlookTask(item, machine, AppUtils.extractVcTagValue(item, "entryid"), rule, a, b, c, null); if (r != null) r.mode = m; n = m == 1 ? 2 : 1; }
        return n;
    }
    public int processEventXml(String xml, long machine, String storeId, int rule, boolean a, boolean b, boolean c, SyncItemResult r) {
        int n = 0;
        for (String item : AppUtils.splitXmlItems(xml, "event")) { int m = importOutlookEvent(item, machine, AppUtils.extractVcTagValue(item, "entryid"), rule, a, b, c, null); if (r != null) r.mode = m; n = m == 1 ? 2 : 1; }
        return n;
    }
    public int processContactXml(String xml, long machine, String storeId, int rule, boolean a, String s, byte[] photo, int pm, boolean b, boolean c, boolean e, SyncItemResult r) {
        int n = 0;
        for (String item : AppUtils.splitXmlItems(xml, "contact")) { int m = importOutlookContact(item, machine, AppUtils.extractVcTagValue(item, "entryid"), rule, a, s, photo, pm, b, c, e, null); if (r != null) r.mode = m; n = m == 1 ? 2 : 1; }
        return n;
    }

    // ---------------------------------------------------------------- reports

    /** The contacts report (ReportShow TYPE 2): the changes to sync, never synced ones as added (1), the others as updated (5). */
    public int loadAll(int source, Handler h, boolean a, boolean b, ReportData report, String x) { return loadReport("contacts", null, null, h, report, source); }
    /** The calendar report (TYPE 0): the same for the events modified between the two date keys. */
    public int loadRange(String startKey, String endKey, Handler h, boolean a, ReportData report, String x, long source) { return loadReport("events", startKey, endKey, h, report, source); }
    private int loadReport(String t, String startKey, String endKey, Handler h, ReportData report, long source) {
        String title = "contacts".equals(t) ? "FullName" : "title";
        report.clear(); report.setSource((int) source);
        // The second column is 1 when the item has any sync_item record of its table, so it was
        // synced before and is reported as updated (5); 0 reports it as added (1).
        String sql = "select " + title + ", _id in (select itemid from sync_item where itemtype=?) from " + t
                + " where ifnull(syncflag,0)=1 and ifnull(deleteflag,0)=0";
        Cursor c = startKey == null ? rawQuery(sql, t)
                : rawQuery(sql + " and lmtime between ? and ?", t, startKey, endKey == null ? "99999999" : endKey + "999999");
        try { while (c.moveToNext()) report.add(c.getInt(1) == 1 ? 5 : 1, c.getString(0)); } finally { c.close(); }
        if (h != null) h.sendEmptyMessage(0);
        // Message 0 goes to h, and the return is the report's visible count after filling.
        return report.getVisibleCount();
    }

    /** Remembers an item that a desktop machine holds (its entry id) for the given table. */
    public long insertItem(long machine, String entryId, String t) {
        ContentValues v = new ContentValues();
        // The record names no local item yet, and modified starts at 0.
        v.put("machine_rowid", machine); v.put("entryid", entryId); v.put("itemtype", t); v.put("modified", 0);
        return sdb().insert("sync_item", null, v);
    }
    public long getLongColumn(String t, long id, String col) { return longCol(t, id, col, -1L); }
    public boolean updateItem(String t, long id, boolean markSync, ItemDetails d) { return saveItem(t, id, markSync, d); }
}
