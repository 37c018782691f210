/*
 * Creates and migrates the app's SQLite database through SQLiteOpenHelper. A new database gets its
 * tables from ContactDatabase.createSchema, while an existing database at a lower stored version
 * goes through onUpgrade. onUpgrade runs each CREATE statement inside its own try block, so a
 * failing statement is logged and the remaining statements still run. Most steps are gated on the
 * stored old version, so a database several versions behind gets every step it missed, in
 * ascending order, within one onUpgrade call.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

class OfficeDatabaseHelper extends SQLiteOpenHelper {

    /**
     * File name of the database, which SQLiteOpenHelper opens or creates when a database is first
     * requested.
     */
    private static final String DB_NAME = "vc_office_data";
    /**
     * Schema version recorded in the file; raising it makes SQLiteOpenHelper call onUpgrade on the
     * next open, with the stored version as oldVersion and this value as newVersion, so any new
     * step needs its own gate on oldVersion.
     */
    private static final int DB_VERSION = 29;
    private static final String DB_EVENT_TABLE = "events";
    private static final String DB_CONTACT_TABLE = "contacts";
    private static final String DB_WIDGET_TABLE = "widgets";
    private static final String DB_AUTOSYNC_TABLE = "autosync";
    private static final String DB_EVENT_MAP_TABLE = "events_map";
    private static final String DB_NOTIFCATIONS_TABLE = "notifications";
    private static final String DB_SYNC_ITEM_TABLE = "sync_item";
    private static final String DB_SYNC_FOLDER_TABLE = "sync_folder";
    private static final String DB_SYNC_MACHINE_TABLE = "sync_machine";
    private static final String DB_SYNC_GROUP_TABLE = "sync_group";
    private static final String DB_G_TASKS_TABLE = "google_tasks";
    private static final String DB_G_TASKLISTS_TABLE = "google_tasklists";
    private static final String DB_IM_MESSAGE_TABLE = "im_message";
    private static final String DB_IM_REQUEST_TABLE = "im_request";
    private static final String DB_IM_USER_TABLE = "im_user";

    /**
     * A null cursor factory makes SQLiteOpenHelper use its default cursors, and no database is
     * opened until one is requested.
     */
    OfficeDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this only for a database with no schema yet, and all table creation
     * is left to ContactDatabase.createSchema, so none of the statements in onUpgrade run on this
     * path.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    	Logger.log("dbHelper onCreate");
    	ContactDatabase.createSchema(db, null);
    }

    /**
     * Every execSQL failure is caught inside this method, so the upgrade never aborts; a table
     * that could not be created shows up only as a log line.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Holds the notifications and im_user statements, so their catch blocks log the statement
        // that was attempted.
        String sql2 = null;
        Log.w("NotesDbAdapter", "Upgrading database from version " + oldVersion + " to " + newVersion);
        // Only a forward step proceeds; for example oldVersion 29 with newVersion 29 returns
        // before any statement runs.
        if (oldVersion >= newVersion)
        	return;
        String sql = null;
        
        // Runs only when the upgrade target is exactly 7, not for every database below 7, so an
        // upgrade whose newVersion is 29 skips this block.
        if (newVersion == 7) {
            try {
                Log.w("NotesDbAdapter", "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which adds a new table "+DB_EVENT_TABLE+" and "+DB_CONTACT_TABLE);
                sql=null;
                // Events and contacts have separate try blocks, so a failure creating events, for
                // example because the table already exists, does not stop the contacts statement
                // from being tried.
                try {
	                sql="create table "+DB_EVENT_TABLE+" (_id integer primary key autoincrement," +
	                " title text, body text, entryid text, storeid text, encrypted integer, lmtime text,start text, end text," +
	                " alldayevent text, location text, importance text, ReminderMinutesBeforeStart text, reminderset text,remindersent text,Sensitivity text," +
	                " calid integer ,eventid integer,isrecurrence integer,rrule text,parentid integer,OriginalDate text," +
	                "PatternStartDate text,PatternEndDate text,PatternStartTime text,PatternEndTime text,PatternDuration text," +
	                "NoEndDate text,RecurrenceType integer,Interval integer,Instance integer,DayOfMonth integer,MonthOfYear integer," +
	                "Occurrences integer,DeletedRecurring text,ParentRowID integer,IsRecurring text,DayOfWeekMask integer,Recipients text," +
	                "slinks text,slinks_opt_email text,android_tz_start text,android_tz_end text,outlook_tz_start text,outlook_tz_end text,BusyStatus text," +
	                "primary_folder_rowid integer, item_icon text,att_files text,del_files text,sguids text,slinks_opt_sms text,item_guid text,"+
	                "item_share_login text,item_share_with text,item_share_mode integer,item_share_readwrite integer,item_auto_comment_bc integer,rec_version integer,syncflag integer);";
	                db.execSQL(sql);
                } catch(Exception e) {
                	Logger.log("Failed to Upgrade table:"+sql);
                }
                sql=null;
                try {
	                sql="create table "+DB_CONTACT_TABLE+" (_id integer primary key autoincrement," +
					" FullName text, FirstName text, MiddleName text, LastName text, OrgType text, CompanyName text," +
					" JobTitle text, Email1Address text, Email2Address text, HomeTelephoneNumber text," +
					" BusinessTelephoneNumber text, MobileTelephoneNumber text, HomeFaxNumber text, BusinessFaxNumber text, " +
					"HomeAddress text, HomeAddressStreet text, HomeAddressCity text," +
					" HomeAddressState text, HomeAddressPostalCode text, HomeAddressCountry text, WorkAddress text, " +
					"BusinessAddressStreet text, BusinessAddressCity text, BusinessAddressState text, BusinessAddressPostalCode text, " +
					"BusinessAddressCountry text, WebPage text, ContactNote text, Title text," +
					" Suffix text, Email3Address text, Email1DisplayName text, Email2DisplayName text," +
					" Email3DisplayName text, IMAddress text, OtherAddressStreet text, OtherAddressCity text," +
					" OtherAddressState text, OtherAddressPostalCode text, OtherAddressCountry text, AssistantTelephoneNumber text," +
					" Business2TelephoneNumber text, CallbackTelephoneNumber text, CarTelephoneNumber text," +
					" CompanyMainTelephoneNumber text, Home2TelephoneNumber text, ISDNNumber text," +
					" OtherTelephoneNumber text, OtherFaxNumber text, PagerNumber text," +
					" PrimaryTelephoneNumber text, RadioTelephoneNumber text, TelexNumber text," +
					" TTYTDDTelephoneNumber text, Department text, OfficeLocation text, Profession text," +
					" ManagerName text, AssistantName text, NickName text, Spouse text," +
					" Birthday text, Anniversary text, InternetFreeBusyAddress text, MailingAddress text," +
					" MailingAddressStreet text, MailingAddressCity text, MailingAddressState text," +
					" MailingAddressPostalCode text, MailingAddressCountry text, TaskStartDate text," +
					" TaskCompletedDate text, FlagRequest text, FlagStatus text, reminderset text, " +
					"contact_remindertime text, duedate text, Sensitivity text, "+
					" text, Children text, FileAs text, SelectedMailingAddress text," +
					" ContactPicture blob,hasPicture text, favorite text, LastAccess text, LastAccessType text, LastAccessNum text, widgetid text," +
					"att_files text,del_files text,sguids text,slinks text,slinks_opt_email text,slinks_opt_sms text," +
					"primary_folder_rowid integer, encrypted integer, " +
					"rawcontactid integer, entryid text, storeid text, lmtime text,item_guid text,item_share_login text,item_share_with text,item_share_mode integer,item_share_readwrite integer,item_auto_comment_bc integer,syncflag integer);";
	                db.execSQL(sql);
                } catch(Exception e) {
                	Logger.log("Failed to Upgrade table:"+sql);
                }
                // Runs whether or not the two CREATE statements succeeded, since their failures
                // were caught above; anything it throws is caught by the outer try and logged
                // under UpgradeSchema.
                ContactDatabase.upgradeContacts(db);
            } catch (Exception e) {
                Log.w("UpgradeSchema", e.getMessage());
            }
		}
        
        // Uses "if not exists" and has no version gate, so it runs on every upgrade; an upgrade
        // from 27 to 29 reissues it, and SQLite skips the creation because the table already
        // exists.
        try {
        	sql="create table if not exists "+DB_WIDGET_TABLE+" (_id integer primary key autoincrement," +
        	" itemtype text, widgettype text, widgetid text,itemid text,data1 text,data2 text);";
        	db.execSQL(sql);
        } catch (Exception ex) {
        	Log.w("Create Tables", ex.getMessage());
        }
        
        
        // Called on every upgrade with the stored old version, after the widgets statement and
        // before the autosync table and the version-gated tables below.
        ContactDatabase.upgradeSchema(db, oldVersion);
        
        // Has no version gate and no "if not exists", so on a database that already has autosync
        // SQLite rejects the statement; the exception is caught and only logged, and the later
        // steps still run.
        try {
	        sql="create table "+DB_AUTOSYNC_TABLE+" (_id integer primary key autoincrement," +
	        " hostname text, address text,sync_password text,sync_mode text,enabled text,start text,end text,syncflag integer," +
	        " last_sync_status text, last_sync_message text, " +
	        "taskupdate integer, taskupcreate integer, taskdelete integer, " +
	        "noteupdate integer, noteupcreate integer, notedelete integer, " +
	        "eventupdate integer, eventupcreate integer, eventdelete integer, " +
	        "contactupdate integer, contactupcreate integer, contactdelete integer, " +
	        "categoryupdate integer, categoryupcreate integer, categorydelete integer " +
	         " );";
	        db.execSQL(sql);
        } catch(Exception e) {
        	Logger.log("Failed to Upgrade table:"+sql);
        }
        
        
        // Databases stored below version 13 gain the event map and notifications tables; an
        // upgrade from 12 runs this block and then the 19, 23 and 24 blocks, while an upgrade from
        // 13 skips it.
        if (oldVersion < 13) {
        	try {
	        	sql="create table "+DB_EVENT_MAP_TABLE+" (_id integer primary key autoincrement," +
	        	" vco_rowid integer, and_rowid integer, OriginalDate text );";
	        	db.execSQL(sql);
        	} catch(Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql);
        	}
	        try {
		        // The columns match NotificationRecord's fields: itemid, itemtype, OriginalDate,
		        // title, remindertime, status and start, with _id read as rowId.
		        sql2="create table "+DB_NOTIFCATIONS_TABLE+" (_id integer primary key autoincrement," +
		        	" itemid integer, itemtype text, OriginalDate text, title text, remindertime text, status text, start text );";
		        db.execSQL(sql2);
	        } catch (Exception e) {
	        	Logger.log("Failed to Upgrade table:"+sql2);
	        }
		}
        
        // Below 19, adds the four sync tables; each CREATE is caught on its own, so an existing
        // sync_item does not block sync_folder, sync_machine or sync_group.
        if (oldVersion < 19) {
        	try {
	        	sql="create table "+DB_SYNC_ITEM_TABLE+" (_id integer primary key autoincrement," +
	        	" machine_rowid integer, itemid integer, itemtype text, entryid text, deleteflag integer, modified integer," +
	        	"outlook_lmt text,folder_rowid integer );";
	        	db.execSQL(sql);
        	} catch(Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql);
        	}
	        
	        try {
		        sql="create table "+DB_SYNC_FOLDER_TABLE+" (_id integer primary key autoincrement," +
		        " machine_rowid integer, folder_entryid text, folder_display_name text, folder_name text, folder_path text," +
		        " storeid text, last_sync_time text, itemtype text, lmtime text, primary_folder_rowid integer, server_type integer  );";
		        db.execSQL(sql);
	        } catch(Exception e) {
	        	Logger.log("Failed to Upgrade table:"+sql);
	        }
	        
	        try {
		        sql="create table "+DB_SYNC_MACHINE_TABLE+" (_id integer primary key autoincrement," +
		        " machine_name text,machine_display_name text, server_type integer, status integer, last_sync_time text," +
		        " machine_enc_key text );";
		        db.execSQL(sql);
	        } catch(Exception e) {
	        	Logger.log("Failed to Upgrade table:"+sql);
	        }
	        
	        try {
		        sql="create table "+DB_SYNC_GROUP_TABLE+" (_id integer primary key autoincrement," +
		        " itemtype text, group_name text );";
		        db.execSQL(sql);
	        } catch(Exception e) {
	        	Logger.log("Failed to Upgrade table:"+sql);
	        }
        }

        // Below 23, adds google_tasks and google_tasklists with plain CREATE TABLE, so running
        // them against a database that already has these tables only logs the failures.
        if (oldVersion < 23) {
        	try {
	        	sql="create table "+DB_G_TASKS_TABLE+" (_id integer primary key autoincrement," +
	        	" g_task_id text, tasklist_row_id integer, vc_task_id integer, g_parent_task_id text, g_task_position_id text, task_hidden integer,deleted_vc integer );";
	        	db.execSQL(sql);
        	} catch(Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql);
        	}
	        
	        try {
	        	sql="create table "+DB_G_TASKLISTS_TABLE+" (_id integer primary key autoincrement," +
	        	" g_tasklist_id text, account_name text, title integer, lmtime text, deleted_vc integer );";
	        	db.execSQL(sql);
        	} catch(Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql);
        	}
        	
        }
        
        // Below 24, adds the three im tables; their _id is INTEGER PRIMARY KEY without
        // autoincrement, so SQLite treats it as the rowid and may reuse the id of the highest
        // deleted row, unlike the autoincrement ids of the other tables here.
        if (oldVersion < 24) {
        	try {
        		sql="CREATE TABLE "+ DB_IM_MESSAGE_TABLE + "(" +
        		"_id INTEGER PRIMARY KEY,"+
        		"fromuser TEXT,"+
        		"location_from TEXT," +
        		"touser TEXT,"+
        		"location_to TEXT," +
        		"message TEXT," +
        		"msg_action INTEGER," +
        		"msg_xml TEXT," +
        		"msg_file TEXT," +
        		"sync_type INTEGER," +
        		"msg_type INTEGER," +
        		"itemid INTEGER," +
        		"msg_status INTEGER," +
        		"msg_packetid TEXT," +
        		"msg_sent_at TEXT," +
        		"item_guid TEXT," +
        		"item_share_id TEXT," +
        		"item_share_readwrite integer," +
        		"item_creator text," +
        		"comment_item_info text," +
        		"msg_info text," +
        		"sync_result_code integer," +
        		"encrypted integer, " +
        		"msg_attachment_key text, " +
        		"msg_created_at TEXT" +
        		");";
        		db.execSQL(sql);
        	} catch(Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql);
        	}
        	try {
        		sql=
        			"CREATE TABLE " + DB_IM_REQUEST_TABLE + "(" +
        			"_id INTEGER PRIMARY KEY,"+
        			"fromuser TEXT,"+
        			"touser TEXT," +
        			"msg_status TEXT,"+
        			"msg_created_at TEXT"+
        			");";
        		db.execSQL(sql);
        	} catch (Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql);
        	}
        	try {
        		sql2="CREATE TABLE " + DB_IM_USER_TABLE + "(" +
        		"_id INTEGER PRIMARY KEY,"+
        		"login_id TEXT," +
        		"user_fullname TEXT,"+
        		"user_id TEXT,"+
        		"user_image TEXT," +
        		"photo_id TEXT," +
        		"user_status TEXT," +
        		"last_message_rowid INTEGER," +
        		"last_message_status INTEGER," +
        		"last_message TEXT," +
        		"last_seem TEXT," +
        		"unread_count INTEGER," +
        		"sync_outlook INTEGER," +
        		"msg_created_at TEXT" +
        		");";
        		db.execSQL(sql2);
        	} catch (Exception e) {
        		Logger.log("Failed to Upgrade table:"+sql2);
        	}
        }
    }
}
