package com.talvevo.vcorganizer;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

/**
 * The contacts screens' name for the data store; it holds the schema of "vc_office_data" that
 * OfficeDatabaseHelper creates and upgrades.
 */
public class ContactDatabase extends TaskDatabase {

    /**
     * Shared trailing columns spliced into the notes, tasks, contacts, events and categories
     * definitions. Since it is part of those strings, addMissingColumns also adds any of these
     * columns that an older table is missing.
     */
    static final String ITEM_COMMON = "primary_folder_rowid integer, encrypted integer, entryid text, storeid text, lmtime text,"
            + " categories text, item_icon text, att_files text, del_files text, sguids text, slinks text, slinks_opt_email text,"
            + " slinks_opt_sms text, item_guid text, item_share_login text, item_share_with text, item_share_mode integer,"
            + " item_share_readwrite integer, item_auto_comment_bc integer, widgetid text, favorite text, deleteflag integer, syncflag integer";

    /**
     * Each entry must read "name (col type ..., col type ...)": addMissingColumns takes the table
     * name as the text before the first space and splits the part between the first "(" and the
     * last ")" on commas. A column type containing a comma, or a name without a following space,
     * would break that parsing.
     */
    static final String[] TABLES = {
        "properties (_id integer primary key autoincrement, name text, section text, value text)",
        "notes (_id integer primary key autoincrement, title text, body text, " + ITEM_COMMON + ")",
        "tasks (_id integer primary key autoincrement, title text, body text, status text, start_task text, duedate text,"
            + " DateCompleted text, importance text, remindertime text, reminderset text, remindersent text, Sensitivity text,"
            + " IsRecurring text, Regenerate text, PatternStartDate text, PatternEndDate text, EndKind integer, NoEndDate text,"
            + " RecurrenceType integer, Interval integer, Instance integer, DayOfMonth integer, MonthOfYear integer,"
            + " Occurrences integer, DayOfWeekMask integer, OccurrencesOrg integer, tasklist_row_id integer, " + ITEM_COMMON + ")",
        "contacts (_id integer primary key autoincrement, FullName text, FirstName text, MiddleName text, LastName text,"
            + " OrgType text, CompanyName text, JobTitle text, Email1Address text, Email2Address text, HomeTelephoneNumber text,"
            + " BusinessTelephoneNumber text, MobileTelephoneNumber text, HomeFaxNumber text, BusinessFaxNumber text,"
            + " HomeAddress text, HomeAddressStreet text, HomeAddressCity text, HomeAddressState text, HomeAddressPostalCode text,"
            + " HomeAddressCountry text, WorkAddress text, BusinessAddressStreet text, BusinessAddressCity text,"
            + " BusinessAddressState text, BusinessAddressPostalCode text, BusinessAddressCountry text, WebPage text,"
            + " ContactNote text, Title text, Suffix text, Email3Address text, Email1DisplayName text, Email2DisplayName text,"
            + " Email3DisplayName text, IMAddress text, OtherAddressStreet text, OtherAddressCity text, OtherAddressState text,"
            + " OtherAddressPostalCode text, OtherAddressCountry text, AssistantTelephoneNumber text, Business2TelephoneNumber text,"
            + " CallbackTelephoneNumber text, CarTelephoneNumber text, CompanyMainTelephoneNumber text, Home2TelephoneNumber text,"
            + " ISDNNumber text, OtherTelephoneNumber text, OtherFaxNumber text, PagerNumber text, PrimaryTelephoneNumber text,"
            + " RadioTelephoneNumber text, TelexNumber text, TTYTDDTelephoneNumber text, Department text, OfficeLocation text,"
            + " Profession text, ManagerName text, AssistantName text, NickName text, Spouse text, Birthday text, Anniversary text,"
            + " InternetFreeBusyAddress text, MailingAddress text, MailingAddressStreet text, MailingAddressCity text,"
            + " MailingAddressState text, MailingAddressPostalCode text, MailingAddressCountry text, TaskStartDate text,"
            + " TaskCompletedDate text, FlagRequest text, FlagStatus text, reminderset text, contact_remindertime text,"
            + " duedate text, Sensitivity text, Children text, FileAs text, SelectedMailingAddress text, ContactPicture blob,"
            + " hasPicture text, LastAccess text, LastAccessType text, LastAccessNum text, rawcontactid integer, " + ITEM_COMMON + ")",
        "events (_id integer primary key autoincrement, title text, body text, alldayevent text, start text, end text,"
            + " location text, importance text, ReminderMinutesBeforeStart text, reminderset text, remindersent text,"
            + " Sensitivity text, calid integer, eventid integer, isrecurrence integer, rrule text, parentid integer,"
            + " OriginalDate text, PatternStartDate text, PatternEndDate text, PatternStartTime text, PatternEndTime text,"
            + " PatternDuration text, NoEndDate text, RecurrenceType integer, Interval integer, Instance integer,"
            + " DayOfMonth integer, MonthOfYear integer, Occurrences integer, DeletedRecurring text, ParentRowID integer,"
            + " IsRecurring text, DayOfWeekMask integer, Recipients text, android_tz_start text, android_tz_end text,"
            + " outlook_tz_start text, outlook_tz_end text, BusyStatus text, rec_version integer, " + ITEM_COMMON + ")",
        "categories (_id integer primary key autoincrement, name text, olcolorcode text, catid text, " + ITEM_COMMON + ")",
        "deleted_items (_id integer primary key autoincrement, itemtype text, itemid integer, entryid text, item_guid text, lmtime text)",
        "widgets (_id integer primary key autoincrement, itemtype text, widgettype text, widgetid text, itemid text, data1 text, data2 text)",
        "autosync (_id integer primary key autoincrement, hostname text, address text, sync_password text, sync_mode text,"
            + " enabled text, start text, end text, syncflag integer, last_sync_status text, last_sync_message text,"
            + " taskupdate integer, taskupcreate integer, taskdelete integer, noteupdate integer, noteupcreate integer,"
            + " notedelete integer, eventupdate integer, eventupcreate integer, eventdelete integer, contactupdate integer,"
            + " contactupcreate integer, contactdelete integer, categoryupdate integer, categoryupcreate integer, categorydelete integer)",
        "events_map (_id integer primary key autoincrement, vco_rowid integer, and_rowid integer, OriginalDate text)",
        "notifications (_id integer primary key autoincrement, itemid integer, itemtype text, OriginalDate text, title text,"
            + " remindertime text, status text, start text)",
        "sync_item (_id integer primary key autoincrement, machine_rowid integer, itemid integer, itemtype text, entryid text,"
            + " deleteflag integer, modified integer, outlook_lmt text, folder_rowid integer)",
        "sync_folder (_id integer primary key autoincrement, machine_rowid integer, folder_entryid text, folder_display_name text,"
            + " folder_name text, folder_path text, storeid text, last_sync_time text, itemtype text, lmtime text,"
            + " primary_folder_rowid integer, server_type integer)",
        "sync_machine (_id integer primary key autoincrement, machine_name text, machine_display_name text, server_type integer,"
            + " status integer, last_sync_time text, machine_enc_key text)",
        "sync_group (_id integer primary key autoincrement, itemtype text, group_name text)",
        "google_tasks (_id integer primary key autoincrement, g_task_id text, tasklist_row_id integer, vc_task_id integer,"
            + " g_parent_task_id text, g_task_position_id text, task_hidden integer, deleted_vc integer)",
        "google_tasklists (_id integer primary key autoincrement, g_tasklist_id text, account_name text, title integer,"
            + " lmtime text, deleted_vc integer)",
        "im_message (_id INTEGER PRIMARY KEY, fromuser TEXT, location_from TEXT, touser TEXT, location_to TEXT, message TEXT,"
            + " msg_action INTEGER, msg_xml TEXT, msg_file TEXT, sync_type INTEGER, msg_type INTEGER, itemid INTEGER,"
            + " msg_status INTEGER, msg_packetid TEXT, msg_sent_at TEXT, item_guid TEXT, item_share_id TEXT,"
            + " item_share_readwrite integer, item_creator text, comment_item_info text, msg_info text, sync_result_code integer,"
            + " encrypted integer, msg_attachment_key text, msg_created_at TEXT)",
        "im_request (_id INTEGER PRIMARY KEY, fromuser TEXT, touser TEXT, msg_status TEXT, msg_created_at TEXT)",
        "im_user (_id INTEGER PRIMARY KEY, login_id TEXT, user_fullname TEXT, user_id TEXT, user_image TEXT, photo_id TEXT,"
            + " user_status TEXT, last_message_rowid INTEGER, last_message_status INTEGER, last_message TEXT, last_seem TEXT,"
            + " unread_count INTEGER, sync_outlook INTEGER, msg_created_at TEXT)"};

    /**
     * The context goes straight to TaskDatabase; this class adds no instance state of its own.
     */
    public ContactDatabase(Context ctx) {
        super(ctx);
    }

    /** Creates every table of the current schema; existing tables are left as they are. */
    public static void createSchema(SQLiteDatabase db, String unused) {
        // "if not exists" makes this safe to repeat on an existing database, but a table that
        // already exists keeps its old columns; the upgrade methods add those.
        for (String t : TABLES) db.execSQL("create table if not exists " + t);
        // Serves lookups of properties that filter on name and section together; also created only
        // when absent.
        db.execSQL("CREATE INDEX IF NOT EXISTS idx_properties ON properties(name, section)");
    }

    /** Brings a contacts table made by an older version up to the current columns. */
    public static void upgradeContacts(SQLiteDatabase db) {
        // The trailing space in the prefix matches only the entry for the table named exactly
        // "contacts", so only that table is compared and extended.
        for (String t : TABLES) if (t.startsWith("contacts ")) addMissingColumns(db, t);
    }

    /** Adds the tables and columns that an older schema lacks. */
    public static void upgradeSchema(SQLiteDatabase db, int oldVersion) {
        createSchema(db, null);
        // oldVersion is not consulted; every table is compared against its full definition each
        // time this runs.
        for (String t : TABLES) addMissingColumns(db, t);
    }

    /**
     * Example with the notes entry: table becomes "notes"; "_id integer primary key autoincrement"
     * is skipped; "title text" splits into ["title","text"], and if "title" is not among the live
     * columns the statement run is "ALTER TABLE notes ADD COLUMN title text".
     */
    static void addMissingColumns(SQLiteDatabase db, String def) {
        String table = def.substring(0, def.indexOf(' '));
        HashSet<String> have = new HashSet<String>();
        Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        // Names are lowercased so that a definition's "TaskStartDate" matches a live
        // "taskstartdate"; the finally block closes the cursor even if reading fails.
        try { while (c.moveToNext()) have.add(c.getString(1).toLowerCase(java.util.Locale.US)); } finally { c.close(); }
        // Using lastIndexOf keeps the whole column list when parentheses appear inside it.
        String cols = def.substring(def.indexOf('(') + 1, def.lastIndexOf(')'));
        for (String col : cols.split(",")) {
            // Splitting on runs of whitespace also absorbs the leading space left after each
            // comma.
            String[] p = col.trim().split("\\s+");
            // A piece is skipped when it has no type token, when the column already exists, or
            // when it declares a primary key, since SQLite does not allow ADD COLUMN to add a
            // PRIMARY KEY column.
            if (p.length < 2 || have.contains(p[0].toLowerCase(java.util.Locale.US)) || col.toUpperCase(java.util.Locale.US).contains("PRIMARY KEY")) continue;
            // Only the name and first type word are used, so any further constraint words in a
            // definition are dropped. Rows that already exist get NULL in the new column.
            db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + p[0] + " " + p[1]);
        }
    }
}
