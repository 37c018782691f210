/*
 * Keeps one sync session per remote machine name in a shared static map, and provides the helpers
 * that a sync exchange calls before, during and after it runs. loadOutlookOptions parses the
 * option XML sent by the other side into a SyncSession and builds the per-type last-sync-time
 * reply. createSession, getSession and the cancel and query methods manage session validity and
 * timeouts. processOutlookUpdateNote turns each reply string into a queued SyncItem, and
 * updateSyncHistory later applies that list to TaskDatabase by action code. One shared
 * notification builder and manager back all notification methods, so showNotification must run
 * first before the progress, wait and complete variants change anything.
 */
package com.talvevo.vcorganizer;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;

import com.talvevo.vcorganizer.messaging.ChatSettings;
import com.talvevo.vcorganizer.messaging.ChatMessages;
import com.talvevo.vcorganizer.messaging.MessageHelper;
import com.talvevo.vcorganizer.messaging.MessageInfo;
import com.talvevo.vcorganizer.messaging.SyncMessageSender;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * All members are static, so callers use the class directly and every caller in the process shares
 * the same sessions and notification state.
 */
public class SyncSessionManager {
    /**
     * Keyed by machine name, so each name has at most one entry. createSession replaces an entry,
     * while the cancel methods only clear isValid and leave the entry in the map.
     */
    public final static TreeMap<String, SyncSession> sessions = new TreeMap<>();
    /**
     * A value of -1 means no id has been chosen yet. showNotification picks one on its first call
     * and keeps it, so every later notify call replaces the same notification instead of adding
     * new ones.
     */
    static int notificationId = -1;
    /**
     * Holds the user whose chat the current builder's tap intent opens. A call for a different
     * user forces showNotification to rebuild the builder and intent.
     */
    static String notifiedUserId;
    /**
     * Created together with notificationManager in showNotification. The other notification
     * methods test only the manager for null and then use this builder.
     */
    static NotificationCompat.Builder notificationBuilder;
    static NotificationManager notificationManager;

    /**
     * Copies sync options from the XML into the session and stores a reply listing the last sync
     * time for each enabled item type in syncsession.lastError. It returns 0 on every path,
     * including errors, so callers cannot use the return value to detect failure.
     */
    public static long loadOutlookOptions( TaskDatabase taskDb, SyncSession syncsession, String strSyncOptions )
    {
        try {
            Logger.log( "loadOutlookOptions2Session message_xml:" + strSyncOptions );

            // A null session returns before any parsing, so nothing is logged as an error and no
            // reply is built.
            if( syncsession == null )   return 0 ;
            syncsession.showDetails = AppSettings.isEntOrUsbLicensed(taskDb);

            // get outlook option
            String strMachineMInfo = AppUtils.extractVcTagValue( strSyncOptions, "machine_info" );
            Logger.log( "strMachineMInfo:" + strMachineMInfo );
            String strMachineName = AppUtils.extractVcTagValue( strMachineMInfo, "machine_name" );
            // An empty machine name becomes null, and every setting below depends on it. Without a
            // name the session keeps its earlier values and lastError is left untouched.
            if( AppUtils.isNullOrEmpty(strMachineName) ) strMachineName = null ;

            String strTmpXML = null ;
            if (strMachineName != null) {
                // categoryConflictRule takes its value from the msg_outlook_version tag. An empty
                // or non-numeric value falls back to 2 through the catch.
                try{ strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_outlook_version");
                    if (AppUtils.isNullOrEmpty(strTmpXML))
                        syncsession.categoryConflictRule = 2;
                    else
                        syncsession.categoryConflictRule = Integer.parseInt(strTmpXML);
                }
                catch( Exception ex )
                { syncsession.categoryConflictRule = 2;
                    Logger.log( "Get OutlookVersion Error:" + ex.getMessage() ); }

                // The direction defaults to 0 when the tag is empty or not a number.
                try{ strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_direction");
                    if (AppUtils.isNullOrEmpty(strTmpXML))
                        syncsession.syncDirection = 0;
                    else
                        syncsession.syncDirection = Integer.parseInt(strTmpXML);
                }
                catch( Exception ex )
                { syncsession.syncDirection = 0;
                    Logger.log( "Get syncDirection Error:" + ex.getMessage() ); }

                // An empty tag or a parse error leaves contact images enabled (doNotSyncImage
                // false).
                try{ strTmpXML =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_doNotSyncContactImage");
                    if (AppUtils.isNullOrEmpty(strTmpXML))
                        syncsession.doNotSyncImage = false;
                    else
                        syncsession.doNotSyncImage = AppUtils.parseBoolean(strTmpXML);
                }
                catch( Exception ex )
                { syncsession.doNotSyncImage = false;
                    Logger.log( "Get doNotSyncImage Error:" + ex.getMessage() ); }

                syncsession.taskStart = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_task_start");
                syncsession.calendarStart = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_calendar_start");
                syncsession.calendarEnd = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_calendar_end");

                // Unlike the numeric options these flags have no try block of their own, so if a
                // parseBoolean call throws, control jumps to the outer catch and every later
                // setting and the reply are skipped.
                strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_doNotSyncNote");
                syncsession.doNotSyncNote = AppUtils.parseBoolean( strTmpXML);
                strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_doNotSyncTask");
                syncsession.doNotSyncTask = AppUtils.parseBoolean( strTmpXML);
                strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_doNotSyncCalendar");
                syncsession.doNotSyncCalendar = AppUtils.parseBoolean( strTmpXML);
                strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_doNotSyncContact");
                syncsession.doNotSyncContact = AppUtils.parseBoolean( strTmpXML);
                strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_doNotSyncCat");
                syncsession.doNotSyncCat = AppUtils.parseBoolean( strTmpXML);
                Logger.log("syncSession.doNotSyncNote:" + syncsession.doNotSyncNote);
                Logger.log("syncSession.doNotSyncTask:" + syncsession.doNotSyncTask);
                Logger.log("syncSession.doNotSyncCalendar:" + syncsession.doNotSyncCalendar);
                Logger.log("syncSession.doNotSyncContact:" + syncsession.doNotSyncContact);

                // Eight delete flags, one per item type and side, parsed the same way as the flags
                // above, with no per-flag fallback.
                String strRemOutlookDeleted =
                        AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeOutlookNotes");
                syncsession.deleteNotesOnOutlook = AppUtils.parseBoolean( strRemOutlookDeleted);
                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeOutlookTasks");
                syncsession.deleteTasksOnOutlook = AppUtils.parseBoolean( strRemOutlookDeleted);
                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeOutlookEvents");
                syncsession.deleteEventsOnOutlook = AppUtils.parseBoolean( strRemOutlookDeleted);
                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeOutlookContacts");
                syncsession.deleteContactsOnOutlook = AppUtils.parseBoolean( strRemOutlookDeleted);

                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeMobileNotes");
                syncsession.deleteNotesOnMobile = AppUtils.parseBoolean( strRemOutlookDeleted);
                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeMobileTasks");
                syncsession.deleteTasksOnMobile = AppUtils.parseBoolean( strRemOutlookDeleted);
                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeMobileEvents");
                syncsession.deleteEventsOnMobile = AppUtils.parseBoolean( strRemOutlookDeleted);
                strRemOutlookDeleted =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_removeMobileContacts");
                syncsession.deleteContactsOnMobile = AppUtils.parseBoolean( strRemOutlookDeleted);

                // Reads the on-demand times from the same XML. loadLastModTimes catches its own
                // errors, so a failure there does not stop the rest of this method.
                loadLastModTimes( syncsession, strSyncOptions );

                // The conflict rules sit in one nested node. Each type has its own try, so a bad
                // value for one type resets only that type to 2 and leaves the others as parsed.
                String strConflitRule = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_conflict_rule");
                try{ strTmpXML =  AppUtils.extractVcTagValue( strConflitRule, "notes" );
                    if( AppUtils.isNullOrEmpty(strTmpXML) )
                        syncsession.noteConflictRule = 2;
                    else
                        syncsession.noteConflictRule = Integer.parseInt( strTmpXML );
                }
                catch( Exception ex )
                { syncsession.noteConflictRule = 2 ;
                    Logger.log( "Get noteConflictRule Error:" + ex.getMessage() ); }
                try{
                    strTmpXML =  AppUtils.extractVcTagValue( strConflitRule, "tasks" );
                    if( AppUtils.isNullOrEmpty(strTmpXML) )
                        syncsession.taskConflictRule = 2;
                    else
                        syncsession.taskConflictRule = Integer.parseInt( strTmpXML );
                }
                catch( Exception ex )
                { syncsession.taskConflictRule = 2 ;
                    Logger.log( "Get taskConflictRule Error:" + ex.getMessage() ); }
                try{
                    strTmpXML =  AppUtils.extractVcTagValue( strConflitRule, "events" );
                    if( AppUtils.isNullOrEmpty(strTmpXML) )
                        syncsession.eventConflictRule = 2 ;
                    else
                        syncsession.eventConflictRule = Integer.parseInt( strTmpXML );
                }
                catch( Exception ex )
                { syncsession.eventConflictRule = 2 ;
                    Logger.log( "Get eventConflictRule Error:" + ex.getMessage() ); }
                try{
                    strTmpXML =  AppUtils.extractVcTagValue( strConflitRule, "contacts" );
                    if( AppUtils.isNullOrEmpty(strTmpXML) )
                        syncsession.contactConflictRule = 2 ;
                    else
                        syncsession.contactConflictRule = Integer.parseInt( strTmpXML );
                }
                catch( Exception ex )
                { syncsession.contactConflictRule = 2;
                    Logger.log( "Get contactConflictRule Error:" + ex.getMessage() ); }

                // category filter ID
                strTmpXML = AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_cate_filter");
                // Category filter ids work the same way as the conflict rules but default to 0.
                // Note that strConflitRule is reused here as a scratch variable and no longer
                // holds the conflict rule node.
                try {
                    strConflitRule = AppUtils.extractVcTagValue(strTmpXML, "notes");
                    if (AppUtils.isNullOrEmpty(strConflitRule))
                        syncsession.categoryNoteFilter = 0;
                    else
                        syncsession.categoryNoteFilter = Integer.parseInt(strConflitRule);
                }
                catch( Exception ex )
                { syncsession.categoryNoteFilter = 0;
                    Logger.log( "Get sync_categoryNote Error:" + ex.getMessage() ); }
                try{
                    strConflitRule = AppUtils.extractVcTagValue(strTmpXML, "tasks");
                    if (AppUtils.isNullOrEmpty(strConflitRule))
                        syncsession.categoryTaskFilter = 0;
                    else
                        syncsession.categoryTaskFilter = Integer.parseInt(strConflitRule);
                }
                catch( Exception ex )
                { syncsession.categoryTaskFilter = 0;
                    Logger.log( "Get sync_categoryTask Error:" + ex.getMessage() ); }
                try { strConflitRule = AppUtils.extractVcTagValue(strTmpXML, "events");
                    if (AppUtils.isNullOrEmpty(strConflitRule))
                        syncsession.categoryEventFilter = 0;
                    else
                        syncsession.categoryEventFilter = Integer.parseInt(strConflitRule);
                }
                catch( Exception ex )
                { syncsession.categoryEventFilter = 0;
                    Logger.log("Get sync_categoryEvent Error:" + ex.getMessage());
                }
                try {strConflitRule = AppUtils.extractVcTagValue(strTmpXML, "contacts");
                    if (AppUtils.isNullOrEmpty(strConflitRule))
                        syncsession.categoryContactFilter = 0;
                    else
                        syncsession.categoryContactFilter = Integer.parseInt(strConflitRule);
                }
                catch( Exception ex )
                { syncsession.categoryContactFilter = 0;
                    Logger.log("Get sync_categoryContact Error:" + ex.getMessage());
                }

                // category filter name
                strTmpXML =  AppUtils.extractVcTagValue(strSyncOptions, "msg_sync_cate_filter_names");
                Logger.log("strCateFilter_name:" + strTmpXML);
                // Category names are stored exactly as extracted, with no default applied.
                syncsession.notesCategoryName = AppUtils.extractVcTagValue(strTmpXML, "notes");
                syncsession.tasksCategoryName = AppUtils.extractVcTagValue(strTmpXML, "tasks");
                syncsession.eventsCategoryName = AppUtils.extractVcTagValue(strTmpXML, "events");
                syncsession.contactsCategoryName = AppUtils.extractVcTagValue(strTmpXML, "contacts");

                // Get default folder
                try{ strTmpXML =  AppUtils.extractVcTagValue( strSyncOptions, "msg_sync_default_folder" );
                    strConflitRule =  AppUtils.extractVcTagValue( strTmpXML, "notes" );
                    syncsession.notesFolderCount =Integer.parseInt( strConflitRule );
                    strConflitRule =  AppUtils.extractVcTagValue( strTmpXML, "tasks" );
                    syncsession.tasksFolderCount = Integer.parseInt( strConflitRule );
                    strConflitRule =  AppUtils.extractVcTagValue( strTmpXML, "events" );
                    syncsession.eventsFolderCount = Integer.parseInt( strConflitRule );
                    strConflitRule =  AppUtils.extractVcTagValue( strTmpXML, "contacts" );
                    syncsession.contactsFolderCount = Integer.parseInt( strConflitRule );
                }
                catch( Exception ex )
                { Logger.log( "Get Default Folder Error:" + ex.getMessage() ); }


                // init machine cache
                String strStoreID = null ;
                // The store id comes from the machine_info node, and an empty value becomes null
                // before the machine lookup.
                strStoreID = AppUtils.extractVcTagValue(strMachineMInfo, "storeid");
                if (AppUtils.isNullOrEmpty(strStoreID))
                    strStoreID = null;

                // Both caches are reset on each option load. The machine_row_id returned here keys
                // the category and folder sync-time lookups below.
                MachineCache.clearBuffer();
                long machine_row_id = MachineCache.getMachineRowId( taskDb, strMachineName, strStoreID );
                FolderCache.resetFolderCache();
                FolderCache.clearFolderBuffer();

                // Categories ID
                String strAllSyncTime = "";
                // The categories element comes first in the reply and is present only when
                // category sync is enabled.
                if( syncsession.doNotSyncCat == false ) {
                    strAllSyncTime = "<vc_categories>" +
                            taskDb.getCategoriesSyncTime( machine_row_id )  + "</vc_categories>";
                }

                // Get Folder Info; without a folder list, the earlier of server and local sync time is used
                String strStoreIDNotes, strStoreIdTasks, strStoreIdEvents, strStoreIdContacts;
                Logger.log("Load Notes Folders ");
                // msg_folders_sync_time has one child node per item type. A type gets an element
                // in the reply only when its node is non-empty and that type is not disabled.
                String strFoldersSyncTime = AppUtils.extractVcTagValue(strSyncOptions, "msg_folders_sync_time");
                Logger.log("folders_sync_time:" + strFoldersSyncTime);
                strTmpXML = AppUtils.extractVcTagValue(strFoldersSyncTime, "notes");
                if ((AppUtils.isNullOrEmpty(strTmpXML)==false) &&
                        (syncsession.doNotSyncNote == false)) {
                    Logger.log("strTmpXML:" + strTmpXML);
                    String serverLastSyncTime = AppUtils.extractVcTagValue( strTmpXML, "last_sync_time");
                    Logger.log("serverLastSyncTime: " + serverLastSyncTime);
                    syncsession.notesStoreId = AppUtils.extractVcTagValue(strTmpXML, "storeid");
                    strStoreIDNotes = syncsession.notesStoreId;
                    Logger.log("strStoreID:" + strStoreIDNotes);

                    // On the licensed path, loadFoldersSyncTime fills notesFolders from the node
                    // XML and its return value becomes the time sent back. Here notesStoreId is
                    // replaced by the whole node XML, while the other three types keep the
                    // extracted storeid.
                    if (AppSettings.isEntOrUsbLicensed(taskDb)) {
                        syncsession.notesStoreId = strTmpXML;
                        serverLastSyncTime = taskDb.loadFoldersSyncTime(syncsession.notesFolders,
                                strTmpXML, "notes", null, machine_row_id);
                    } else {
                        // On the unlicensed path the local time comes from a per-machine setting,
                        // "LASTSYNC-" plus the machine name, with "19000101000000" as the default.
                        String mLastSyncTime = taskDb.getSettingValue("LASTSYNC-" + strMachineName,
                                "notes", "19000101000000");
                        // For same-width digit stamps like the default, string order matches time
                        // order, so this keeps the earlier of the two times. When the times are
                        // equal the local one is used.
                        if( serverLastSyncTime.compareTo( mLastSyncTime ) >= 0 )
                            serverLastSyncTime = mLastSyncTime;
                        syncsession.notesLastSyncTime = serverLastSyncTime;
                    }
                    // The element carries the chosen time, not the folder XML.
                    strAllSyncTime += "<vc_notes>" + serverLastSyncTime + "</vc_notes>";
                }

                Logger.log("Load Tasks Folders");
                strTmpXML = AppUtils.extractVcTagValue(strFoldersSyncTime, "tasks");
                if ((AppUtils.isNullOrEmpty(strTmpXML)==false) &&
                        (syncsession.doNotSyncTask == false)) {
                    Logger.log("strTmpXML:" + strTmpXML);
                    String serverLastSyncTime = AppUtils.extractVcTagValue(strTmpXML, "last_sync_time");
                    Logger.log("serverLastSyncTime: " + serverLastSyncTime);
                    syncsession.tasksStoreId = AppUtils.extractVcTagValue(strTmpXML, "storeid");
                    strStoreIdTasks = syncsession.tasksStoreId;
                    Logger.log("syncSession.StoreIDTasks:" + strStoreIdTasks);

                    // Same as the notes branch, except that tasksStoreId keeps the extracted
                    // storeid value.
                    if (AppSettings.isEntOrUsbLicensed(taskDb)) {
                        serverLastSyncTime = taskDb.loadFoldersSyncTime(syncsession.tasksFolders,
                                strTmpXML, "tasks", null, machine_row_id);
                    } else {
                        String mLastSyncTime = taskDb.getSettingValue("LASTSYNC-" + strMachineName,
                                "tasks", "19000101000000");
                        // Keeps the earlier of the server and local task times, using the same
                        // string comparison as for notes.
                        if( serverLastSyncTime.compareTo( mLastSyncTime ) >= 0 )
                            serverLastSyncTime = mLastSyncTime;
                        syncsession.tasksLastSyncTime = serverLastSyncTime;
                    }
                    strAllSyncTime += "<vc_tasks>" + serverLastSyncTime + "</vc_tasks>";
                }

                Logger.log("Load Events Folders");
                strTmpXML = AppUtils.extractVcTagValue(strFoldersSyncTime, "events");
                if ((AppUtils.isNullOrEmpty(strTmpXML)==false) &&
                        (syncsession.doNotSyncCalendar == false)) {
                    Logger.log("strTmpXML:" + strTmpXML);
                    String serverLastSyncTime = AppUtils.extractVcTagValue(strTmpXML, "last_sync_time");
                    Logger.log("serverLastSyncTime: " + serverLastSyncTime);
                    syncsession.eventsStoreId = AppUtils.extractVcTagValue(strTmpXML, "storeid");
                    strStoreIdEvents = syncsession.eventsStoreId;
                    Logger.log("syncSession.StoreIDEvents:" + strStoreIdEvents);

                    // Same as the notes branch; eventsStoreId keeps the extracted storeid value.
                    if (AppSettings.isEntOrUsbLicensed(taskDb)) {
                        serverLastSyncTime = taskDb.loadFoldersSyncTime(syncsession.eventsFolders,
                                strTmpXML, "events", null, machine_row_id);
                    } else {
                        String mLastSyncTime = taskDb.getSettingValue("LASTSYNC-" + strMachineName,
                                "events", "19000101000000");
                        // Keeps the earlier of the two event times, by the same rule as for notes.
                        if( serverLastSyncTime.compareTo( mLastSyncTime ) >= 0 )
                            serverLastSyncTime = mLastSyncTime;
                        syncsession.eventsLastSyncTime = serverLastSyncTime;
                    }
                    strAllSyncTime += "<vc_events>" + serverLastSyncTime + "</vc_events>";
                }

                Logger.log("Load Contacts Folders");
                strTmpXML = AppUtils.extractVcTagValue(strFoldersSyncTime, "contacts");
                if ((AppUtils.isNullOrEmpty(strTmpXML)==false) &&
                        ( syncsession.doNotSyncContact == false)) {
                    Logger.log("strTmpXML:" + strTmpXML);
                    String serverLastSyncTime = AppUtils.extractVcTagValue( strTmpXML, "last_sync_time");
                    Logger.log("serverLastSyncTime: " + serverLastSyncTime);
                    syncsession.contactsStoreId = AppUtils.extractVcTagValue( strTmpXML, "storeid");
                    strStoreIdContacts= syncsession.contactsStoreId;
                    Logger.log("syncSession.StoreIDContacts:" + strStoreIdContacts);

                    // Same as the notes branch; contactsStoreId keeps the extracted storeid value.
                    if (AppSettings.isEntOrUsbLicensed(taskDb)) {
                        serverLastSyncTime = taskDb.loadFoldersSyncTime(syncsession.contactsFolders,
                                strTmpXML, "contacts", null, machine_row_id);
                    } else {
                        String mLastSyncTime = taskDb.getSettingValue("LASTSYNC-" + strMachineName,
                                "contacts", "19000101000000");
                        // Keeps the earlier of the two contact times, by the same rule as for
                        // notes.
                        if( serverLastSyncTime.compareTo( mLastSyncTime ) >= 0 ){
                            serverLastSyncTime = mLastSyncTime ;
                        }
                        syncsession.contactsLastSyncTime = serverLastSyncTime ;
                    }
                    strAllSyncTime += "<vc_contacts>" + serverLastSyncTime + "</vc_contacts>";
                }

                Logger.log( "allSyncTime:" + strAllSyncTime );
                // The reply is kept in lastError, wrapped in vc_msg_folders_sync_time, so callers
                // read the sync-time answer from that field. An empty body means no type
                // qualified.
                syncsession.lastError = "<vc_msg_folders_sync_time>" +
                        strAllSyncTime +
                        "</vc_msg_folders_sync_time>" ;
            }
        }
        catch( Exception ex ) {
            // Any failure is only logged. The session keeps whatever fields were set before the
            // failure, and lastError keeps its earlier value if the exception came before the
            // reply was assigned.
            Logger.log( "handleOutlookSyncFolderInfo Error:" + ex.getMessage() );
        }
        return 0 ;
    }

    /**
     * Always starts a fresh session for the machine, with a running timeout and started stats, and
     * returns null only for an empty machine name.
     */
    public static SyncSession createSession(String machine_name, String sync_id ,
                                String sendTo , boolean isOol ){
        Logger.log( "COMM_SYNC getNewSession machine_name:" + machine_name );
        Logger.log( "COMM_SYNC getNewSession sync_id:" + sync_id );

        SyncSession syncSession = null ;
        if( AppUtils.isNullOrEmpty(machine_name) ) return null ;
        // The old session is marked invalid before it is removed, so code that still holds the old
        // object sees isValid false instead of continuing with a session that is no longer in the
        // map.
        if( sessions.containsKey( machine_name )) {
            Logger.log( "COMM_SYNC getNewSession, invalidate the old session");
            SyncSession oldSession = sessions.get(machine_name);
            oldSession.isValid = false ;
            sessions.remove( machine_name );

        }

        Logger.log( "COMM_SYNC getSession,  create a new one.");
        syncSession = new SyncSession();
        // The session is put in the map before its fields are filled, under the same key that was
        // just freed.
        sessions.put( machine_name, syncSession );
        syncSession.machineName = machine_name ;
        syncSession.setSyncId(sync_id);
        // showDetails starts from isOol here. loadOutlookOptions later overwrites it with the
        // license check.
        syncSession.showDetails = isOol ;
        syncSession.sendTo = sendTo ;
        syncSession.isValid = true ;
        syncSession.startTimeout();
        syncSession.syncStats.markStart();
        return syncSession ;
    }

    /**
     * Returns the machine's session only if it exists, has not timed out and accepts sync_id;
     * otherwise it returns null. It does not check isValid, so a cancelled session can still be
     * returned and callers must read that flag themselves.
     */
    public static SyncSession getSession(String machine_name, String sync_id,
                                 boolean restartTimeout ){
        Logger.log( "COMM_SYNC getSession machine_name:" + machine_name );
        Logger.log( "COMM_SYNC getSession sync_id:" + sync_id );

        SyncSession syncSession = null ;
        if( AppUtils.isNullOrEmpty(machine_name) ) return null ;
        if( sessions.containsKey( machine_name )) {
            Logger.log( "COMM_SYNC getSession, session exist.");
            syncSession = sessions.get(machine_name);
            // A timed-out session is returned as null but stays in the map until createSession
            // replaces it.
            if (syncSession.isSessionTimedOut()) {
                Logger.log( "COMM_SYNC getSession, session timeouted.");
                syncSession = null ;
            }
            else
            if (restartTimeout)
                syncSession.startTimeout();

            // A mismatched sync id hides the session from this caller without changing the session
            // itself.
            if (syncSession!=null && syncSession.isValidSyncId(sync_id) ==false) {
                Logger.log( "COMM_SYNC getSession, invalid sync_id.");
                syncSession = null ;
            }
        }
        return syncSession ;
    }

    /**
     * Lists the entry ids of unsynced items in one table, either as a comma-separated string or as
     * TaskRecord entries in detailList. In both modes an empty result is reported as "[empty]".
     */
    public static String getUnsyncItems(TaskDatabase taskDb, long accountId, ArrayList<FolderEntity> folders,
                                        String strTable, String strSyncID, String strCatFilterIDList,
                                        String strSelectedFolderIDList, boolean filterIsOldList,
                                        int intOldTryoutFilterMode, String strOldFilterIDList,
                                        ArrayList<TaskRecord> detailList) {
        Logger.log("getUnsyncItems strTable:" + strTable);
        boolean addFullVCOutlookVersion = true ;
        // The query leaves its results in taskDb's cursor, not in a returned object. The loop
        // below reads that cursor to the end and then closes it.
        taskDb.queryUnsyncItems(accountId, folders, strTable, strOldFilterIDList, strSyncID ,
                intOldTryoutFilterMode, "19000101000000", strCatFilterIDList,
                strSelectedFolderIDList, filterIsOldList, addFullVCOutlookVersion,
                true );
        Logger.log("getUnsyncItems CursorCount:" + taskDb.getCursorCount());
        StringBuilder oFilterIDs = new StringBuilder() ;
        while(taskDb.isCursorAfterLast() == false) {
            String strFilterID = "";
            // Licensed builds read sync_entryid and others read entryid, so the ids returned
            // depend on the license mode.
            if (AppSettings.isEntOrUsbLicensed(taskDb)) {
                strFilterID = taskDb.getCursorString("sync_entryid");
            } else {
                strFilterID = taskDb.getCursorString("entryid");
            }
            // Rows with an empty id are skipped in both output modes.
            if (AppUtils.isNullOrEmpty(strFilterID) == false) {
                // With a null detailList, ids are joined with commas, so ids A and B give "A,B".
                // With a list, each id becomes a record whose title is the id and whose importance
                // is the type code for the table, and the string result then stays "[empty]".
                if (detailList == null) {
                    if (oFilterIDs.length() != 0) oFilterIDs.append(",");
                    oFilterIDs.append(strFilterID);
                }
                else {
                    TaskRecord rec = new TaskRecord();
                    rec.title = strFilterID ;
                    rec.importance = AppUtils.getItemTypeCode( strTable );
                    detailList.add( rec );
                }
            }
            taskDb.moveCursorToNext();
        }
        taskDb.closeCursor();

        String strCheckDeleteEntryID = oFilterIDs.toString();
        Logger.log("getUnsyncItems strCheckDeleteEntryID:" + strCheckDeleteEntryID);
        if( strCheckDeleteEntryID == null ) strCheckDeleteEntryID = "" ;
        // An empty result is replaced by the marker "[empty]", so callers never receive an empty
        // string.
        if (strCheckDeleteEntryID.length() == 0)
            strCheckDeleteEntryID = "[empty]";
        return strCheckDeleteEntryID;
    }

    /**
     * Resends the sync request for every session that is valid, not timed out and flagged for
     * retry. The flag is cleared after each send, so one retry flag triggers one request.
     */
    public static void handleWaitForResync(Context context ){
        try{
            Logger.log( "HandleWaitForResync" );
            for (SyncSession session : sessions.values() )
                if (session.isValid && !session.isSessionTimedOut()) {
                    if (session.isRetry){
                        Logger.log( "HandleWaitForResync:" + session.sendTo );
                        // The request goes to the user id derived from session.sendTo and carries
                        // the session's error, on-demand and pending state together with its sync
                        // id.
                        SyncMessageSender.sendSyncOutlookRequestNow( context,
                                MessageHelper.getUserId(session.sendTo),
                                session.machineName, session.hasErrors,
                                session.onDemandSync,
                                session.isOnDemandPending, null,
                                        session.getSyncId());
                        session.isRetry = false ;
                    }
                }
        }
        catch( Exception ex ){
        }
    }

    /**
     * Shows or updates the single sync notification for userId. The builder, icon and tap intent
     * are created only on the first call or when the user changes; otherwise only the title and
     * text are replaced.
     */
    public static void showNotification(Context context,
                                    String userId, String title, String text) {
            try{
                if( notificationManager==null ||
                    !AppUtils.isEqualNullSafe(userId, notifiedUserId) ) {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // An inSampleSize of 8 decodes the icon at one eighth of its width and height,
                    // which keeps the bitmap small for the large-icon slot.
                    options.inSampleSize = 8;
                    Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.organizer, options);

                    notificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The "Sync" channel is created before the builder is made with the same
                    // channel id, because notifications on newer Android versions need an existing
                    // channel.
                    NotificationChannelHelper.createChannel(notificationManager,
                            "Sync" );
                    notificationBuilder = new NotificationCompat.Builder(
                            context, "Sync"
                    );
                    notificationBuilder.setLargeIcon( icon );
                    // Tapping the notification opens ChatMessages for this user.
                    // FLAG_ACTIVITY_NEW_TASK allows the launch from a non-activity context, and
                    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance to the front.
                    Intent intent = new Intent(context, ChatMessages.class);
                    intent.putExtra( "USERID", userId );
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The request code is the current time in seconds modulo Integer.MAX_VALUE, so
                    // intents built in different seconds get different codes and do not share one
                    // PendingIntent with older extras.
                    PendingIntent pIntent = PendingIntent.getActivity(context,
                            (int)(Calendar.getInstance().getTimeInMillis()/1000 % Integer.MAX_VALUE),
                            intent, 0);
                    notificationBuilder.setContentIntent(pIntent );

                    notifiedUserId = userId ;
                 }
                notificationBuilder.setAutoCancel(true);
                notificationBuilder.setContentTitle(title)
                        .setContentText(text).setSmallIcon(R.drawable.sync32);
                // The id is chosen only once, from the same seconds-based formula, and is then
                // reused by every notification method.
                if( notificationId < 0 ){
                    notificationId =
                            (int)(Calendar.getInstance().getTimeInMillis()/1000% Integer.MAX_VALUE);
                }
                notificationManager.notify( notificationId,
                        notificationBuilder.build());

                Logger.log( "COMM_SYNC showNotification userid:" + userId );
                Logger.log( "COMM_SYNC showNotification title:" + title );
                Logger.log( "COMM_SYNC showNotification message:" + text );
            }
            catch( Exception ex ){
                Logger.log( "COMM_SYNC showNotification Error:" + ex.getMessage() );
            }
    }

    /**
     * Convenience overload that clears arrSyncInfo after processing.
     */
    public static void updateSyncHistory(Handler statusHandler, TaskDatabase taskDb,
                                  ArrayList<SyncItem> arrSyncInfo,
                                  String strTable, String strMachineName, long accountId,
                                  SyncSummary syncSummary) {
        updateSyncHistory(statusHandler, taskDb, arrSyncInfo, strTable,
                strMachineName, accountId, syncSummary, true);
    }

    /**
     * Applies each queued SyncItem to the database by its action code: 0 records a result from the
     * other side, 1 deletes a category, 2 deletes by entry, and 4 only marks the item processed.
     * Progress is reported through statusHandler.
     */
    public static void updateSyncHistory(Handler statusHandler, TaskDatabase taskDb, ArrayList<SyncItem> arrSyncInfo,
                                  String strTable, String strMachineName, long accountId,
                                  SyncSummary syncSummary, boolean autoClear) {
        int iInfoSize = arrSyncInfo.size();
        Logger.log( "UpdateSyncHistory:" + strTable );
        Logger.log( "UpdateSyncHistory size:" + iInfoSize );
        // The status message is sent only when there is work, but progress updates below are sent
        // for every item.
        if( iInfoSize > 0 ) {
            StatusMessenger.sendStatusMessage(statusHandler,
                    "Update Mobile Sync History");
        }

        // Process Syncinfo
        SyncItem syncItem;
        int iAction;

        String strInfo;

        // Fix the category delete abnormal
        try{
            // Guard for categories: a batch that would delete most of the local categories has all
            // its delete entries dropped, while the other actions in the list still run.
            if( strTable.compareTo( "categories") == 0 )  {
                           int delete_count = 0 ;
                           for( int myi=0; myi<iInfoSize; myi++ ){
                               if( arrSyncInfo.get( myi ).actionType==1 ) delete_count++ ;
                           }

                        Logger.log("delete_count:" + delete_count);

                           // The drop needs more than 5 deletes, more than 10 stored categories,
                           // and more deletes than 80 percent of the stored count after
                           // truncation. For example, with 20 stored categories the limit is 16,
                           // so 17 deletes are dropped and 16 are kept.
                           if( delete_count > 5 ) {
                            int rec_count = taskDb.getRecordCount("categories");
                            Logger.log("rec_count:" + rec_count);
                               if( rec_count > 10  ) {
                                   int percentage_of_delete = (int)(rec_count*0.8);
                                if (delete_count > percentage_of_delete) {
                                    Logger.log( "Too many categories to be deleted, remove the delete entries from list.");
                                    // Removing from the end keeps the indices of the entries not
                                    // yet checked valid.
                                    for( int myi=iInfoSize-1; myi>=0; myi-- ){
                                        if( arrSyncInfo.get( myi ).actionType==1 ) arrSyncInfo.remove( myi );
                                    }
                                    Logger.log("syncInfo.size() size after removing the deleted entries :" + arrSyncInfo.size());                           }
                              }
                       }

            }
        }
        catch( Exception ex ){
            // If the guard fails, the list is processed unchanged.
            Logger.log( "UpdateSyncHistory, check categories error:" + ex.getMessage() );
        }

        // The size is read again because the guard may have shortened the list.
        iInfoSize = arrSyncInfo.size();
        for( int myi=0; myi<iInfoSize; myi++ ){
            // Each item has its own try, so one failing item is logged and the loop continues with
            // the next.
            try {
                StatusMessenger.sendStatusProgress(statusHandler, myi, iInfoSize);
                syncItem = arrSyncInfo.get( myi );
                iAction = syncItem.actionType;

                switch(iAction) {
                case 0:
                    // Licensed builds expect the item xml to carry an action tag and an entryid
                    // tag returned by the other side.
                    if (AppSettings.isEntOrUsbLicensed(taskDb) ){
                        strInfo = syncItem.xml;
                        Logger.log("UpdateSyncHistory updInfoXML:" + strInfo);
                        String strRtnAction = AppUtils.extractVcTagValue( strInfo, "action");
                        String strRtnEntryID = AppUtils.extractVcTagValue( strInfo, "entryid");

                        // An empty action marks the item processed, and continue moves straight to
                        // the next item.
                        if( AppUtils.isNullOrEmpty(strRtnAction) ) {
                            Logger.log("Empty Action, mark as processed.");
                            taskDb.markSyncProcessed(strTable, syncItem.rowId, 1);
                            continue;
                        }

                        // ADD stores the returned entry id. Categories use folder row id -1 and
                        // clear their modified flag; other tables resolve the folder row id
                        // through FolderCache from the folder described in the xml and the item's
                        // folderRowId.
                        if( strRtnAction.compareTo( "ADD" ) == 0 ){  // add folder
                            Logger.log("Adding Folder Info.");
                           if (strTable.compareTo( "categories" ) == 0) {
                               taskDb.updateOutlookEntry( accountId, strTable,
                                       syncItem.rowId, -1L, strRtnEntryID, true,
                                       syncItem.lastModified);
                               taskDb.setItemModifiedFlag(accountId, "categories",
                                       syncItem.rowId, "False", null);
                           } else {
                               FolderEntity folder = new FolderEntity(
                                       strMachineName, strTable );
                               folder.loadFromXml(taskDb, syncItem.xml);
                               folder.rowId = FolderCache.getFolderRowId( taskDb, folder, syncItem.folderRowId );
                               taskDb.updateOutlookEntry( accountId, strTable,
                                       syncItem.rowId, folder.rowId, strRtnEntryID, true,
                                       syncItem.lastModified);
                           }
                            taskDb.markSyncProcessed(strTable, syncItem.rowId, 1);
                        }

                        else
                        if( strRtnAction.compareTo( "UPD" ) == 0 ) {
                            Logger.log("Item being updated, mark flag");
                            if( strTable.compareTo("categories") == 0 ) {
                                taskDb.setItemModifiedFlag(accountId, "categories",
                                        syncItem.rowId, "False", null);
                            }else {
                                taskDb.setItemModifiedFlag(accountId, strTable,
                                        syncItem.rowId, "False", syncItem.lastModified);
                            }
                            taskDb.markSyncProcessed(strTable, syncItem.rowId, 1);
                        } else
                        if( strRtnAction.compareTo( "SKP" ) == 0 ) {
                            Logger.log("Item is not updated, mark flag");
                            taskDb.markSyncProcessed(strTable, syncItem.rowId, 1);
                        }
                    }
                    else {
                        // Unlicensed builds store the whole xml per machine through saveSyncInfo;
                        // categories also have their modified flag cleared first.
                        if( strTable.compareTo( "categories") == 0 ) {
                            taskDb.setItemModifiedFlag(accountId, "categories",
                                    syncItem.rowId, "False", null);
                        }
                        taskDb.saveSyncInfo( strTable, syncItem.rowId, syncItem.xml, strMachineName,
                                syncItem.lastModified);

                    }
                  break;
                // Only categories are handled for action 1; for other tables this case does
                // nothing.
                case 1: // Delete
                    if( strTable.compareTo( "categories") == 0 ) {
                        // The name is read before deletion, while the row still exists.
                        syncItem.name = taskDb.getFieldValue( "categories",
                                    syncItem.rowId, "name");
                        if (AppSettings.isEntOrUsbLicensed(taskDb)) {
                            // The licensed path counts the rows removed for the account. processed
                            // is set only if at least one row was deleted, and the summary grows
                            // by that count.
                            int delete_count = taskDb.deleteCategoryForAccount( accountId, syncItem.rowId );
                            syncSummary.categoriesDeleted += delete_count ;
                            if( delete_count > 0 )
                                syncItem.processed = true ;
                        } else {
                            // The unlicensed path deletes the single row and counts one deletion
                            // only when the delete succeeds.
                            if( taskDb.deleteItem(strTable, syncItem.rowId) ) {
                                syncItem.processed = true ;
                                syncSummary.categoriesDeleted++ ;
                            }
                        }
                    }
                    break;
                case 4: // don't sync = Mark as processed.
                    taskDb.markSyncProcessed( strTable, syncItem.rowId, 1 );
                 break;
                case 2: // deleted on the mobile side
                    // The item's xml field is passed to deleteByEntryId as the entry to delete for
                    // this account and machine.
                    taskDb.deleteByEntryId(accountId, strTable, syncItem.xml, strMachineName);
                    break ;
                default:
                  break;
               }
            }catch( Exception ex ){
                Logger.log("Update to DB " + strTable + " Error:" + ex.getMessage() );
            }
        }
        // With autoClear the caller's list is emptied, so the same items cannot be applied twice.
        if (autoClear) arrSyncInfo.clear();
    }


    /**
     * Copies the on-demand last-modified (lmt) and last-deleted (ldt) times for each type from the
     * XML into the session. Both groups read an lmtime tag inside their own nodes.
     */
    public static void loadLastModTimes( SyncSession syncsession, String strInfo ){
        String strNotesNode = "", strTasksNode = "", strEventsNode = "", strContactsNode = "";
        try{
            Logger.log( "LoadLMTLDT:" + strInfo );
            String strLastSyncInfo = AppUtils.extractVcTagValue(strInfo, "ondemand_lastsync_time");
            strNotesNode = AppUtils.extractVcTagValue(strLastSyncInfo, "notes");
            strTasksNode = AppUtils.extractVcTagValue(strLastSyncInfo, "tasks");
            strEventsNode = AppUtils.extractVcTagValue(strLastSyncInfo, "events");
            strContactsNode= AppUtils.extractVcTagValue(strLastSyncInfo, "contacts");

            syncsession.onDemandLmtNotes =
                    AppUtils.extractVcTagValue(strNotesNode, "lmtime");
            syncsession.onDemandLmtTasks =
                    AppUtils.extractVcTagValue(strTasksNode, "lmtime");
            syncsession.onDemandLmtEvents =
                    AppUtils.extractVcTagValue(strEventsNode, "lmtime");
            syncsession.onDemandLmtContacts =
                    AppUtils.extractVcTagValue(strContactsNode, "lmtime");

            String strLastDelInfo = AppUtils.extractVcTagValue(strInfo, "ondemand_lastdel_time");
            strNotesNode = AppUtils.extractVcTagValue(strLastDelInfo, "notes");
            strTasksNode = AppUtils.extractVcTagValue(strLastDelInfo, "tasks");
            strEventsNode = AppUtils.extractVcTagValue(strLastDelInfo, "events");
            strContactsNode = AppUtils.extractVcTagValue(strLastDelInfo, "contacts");
            syncsession.onDemandLdtNotes =
                    AppUtils.extractVcTagValue(strNotesNode, "lmtime");
            syncsession.onDemandLdtTasks =
                    AppUtils.extractVcTagValue(strTasksNode, "lmtime");
            syncsession.onDemandLdtEvents =
                    AppUtils.extractVcTagValue(strEventsNode, "lmtime");
            syncsession.onDemandLdtContacts =
                    AppUtils.extractVcTagValue(strContactsNode, "lmtime");

            if( Logger.isEnabled() ) {
                Logger.log("syncSession.onDemanyLastLMTNotes:" + syncsession.onDemandLmtNotes);
                Logger.log("syncSession.onDemanyLastLMTTasks:" + syncsession.onDemandLmtTasks);
                Logger.log("syncSession.onDemanyLastLMTEvents:" + syncsession.onDemandLmtEvents);
                Logger.log("syncSession.onDemanyLastLMTContacts:" + syncsession.onDemandLmtContacts);

                Logger.log("syncSession.onDemanyLastLDTNotes:" + syncsession.onDemandLdtNotes );
                Logger.log("syncSession.onDemanyLastLDTTasks:" + syncsession.onDemandLdtTasks);
                Logger.log("syncSession.onDemanyLastLDTEvents:" + syncsession.onDemandLdtEvents );
                Logger.log("syncSession.onDemanyLastLDTContacts:" + syncsession.onDemandLdtContacts );
            }
       }catch( Exception ex ){
            // An exception leaves fields already assigned in place and the remaining ones
            // unchanged.
            Logger.log( "LoadLMTLDT Error:" + ex.getMessage() );
        }
    }


    /**
     * Marks queued sync messages of one item type as sent. This covers only messages with syncType
     * 2 and an itemType equal to syncCode, and excludes actions 1020 and 1021.
     */
    public static void markMessagesInQueuesAsSent( TaskDatabase taskDb,
                String strUsers, int syncCode, int tableCode )
    {
        try{
            Logger.log("MarkMessageInQueuesAsSent strUsers: " + strUsers );
            Logger.log("MarkMessageInQueuesAsSent itemType: " + syncCode);

            // The user list is wrapped in single quotes before it is passed to loadMessages.
            strUsers = "'" + strUsers + "'" ;
            ChatSettings am = ChatSettings.getInstance( taskDb.context );
            ArrayList<MessageInfo> arrMessages = new  ArrayList<MessageInfo>();
            taskDb.loadMessages( am.getUserId(), strUsers, arrMessages, tableCode );

            Logger.log("MarkMessageInQueuesAsSent arrMessages.size(): " + arrMessages.size());
            for( int myi=0; myi< arrMessages.size(); myi++ ){
                MessageEntity msg = arrMessages.get(myi).sender;
                if (msg.syncType == 2 &&
                    msg.itemType == syncCode &&
                    msg.messageAction!= 1021 &&
                    msg.messageAction!= 1020  ) {
                        // Messages are flagged by timestamp, with a sent flag of 1.
                        taskDb.setMessageSentFlag(arrMessages.get(myi).timestamp, 1);
                        Logger.log("Mark item as sent:" + arrMessages.get(myi).subject);
                }
            }
        }catch( Exception ex ){
            Logger.log("MarkMessageInQueuesAsSent:" + ex.getMessage() );
        }
    }

    /**
     * Replaces the text and removes the progress bar, since a maximum of 0 with determinate mode
     * hides it. It does nothing visible until showNotification has created the manager.
     */
    public static void showNotificationComplete(String text ) {
        try {
            if( notificationManager != null ) {
                notificationBuilder.setContentText(text).
                        setProgress(0, 0, false);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            Logger.log( "COMM_SYNC showNotificationComplete :" + text );
        }catch( Exception ex ){
            Logger.log( "COMM_SYNC showNotificationProgress Error:" + ex.getMessage() );
        }
    }

    /**
     * Shows determinate progress and a badge number of the items left after the current one; for
     * example, total 10 and progress 3 give 7. A null text keeps the current text.
     */
    public static void showNotificationProgress(String text, int total, int progress) {
            try {
                if( notificationManager != null ) {
                    notificationBuilder.setProgress(total, progress, false);
                    if( text != null )
                        notificationBuilder.setContentText(text);
                    int counter = total - progress -1 ;
                    notificationBuilder.setNumber( counter );
                    notificationManager.notify(notificationId, notificationBuilder.build());
                }

                Logger.log( "COMM_SYNC showNotificationProgress count/total:"
                        + progress + "/" + total );
            }catch( Exception ex ){
           Logger.log( "COMM_SYNC showNotificationProgress Error:" + ex.getMessage() );
        }

    }

    /**
     * Returns true as soon as one session is both valid and not timed out; an exception also
     * yields false.
     */
    public static boolean isAnySyncRunning( ){
        try {
            Logger.log("isAnySyncRunning");
            for (SyncSession session : sessions.values() ) {
                if (session.isValid && !session.isSessionTimedOut() )
                    return true ;
            }
        }
        catch( Exception ex ){
            Logger.log( "isVCClient Error:" + ex.getMessage() );
        }
        return false ;
    }

    /**
     * Marks the machine's session invalid and updates the notification with the abort text. The
     * session stays in the map, so isSyncInProgress reports false for it afterwards, but
     * getSession can still return it.
     */
    public static boolean cancelSession(Context context, String machine_name ){
        try {
            if( AppUtils.isNullOrEmpty(machine_name) ) return false ;
            if( sessions.containsKey( machine_name ))
            { SyncSession syncSession = sessions.get( machine_name );
                syncSession.isValid = false ;
                showNotificationComplete(context.getString(R.string.sync_abort));
                return true ;
            }
        }
        catch( Exception ex ){
            Logger.log( "COMM_SYNC cancelSession Error:" + ex.getMessage() );
        }
        return false ;
    }


    // check whether Outlook modified the item
    public static boolean  isOutlookModified(TaskDatabase taskDb,
                                             long accountId, String mTable, long mRowID,
                                             String lMod_time_from_Outlook) {
        boolean outlook_modified = true;
        try {
            // An account id of 0 or below skips the lookup, so the item counts as modified.
            if (accountId > 0) {
                String outlook_lmt_in_VCO;
                outlook_lmt_in_VCO = taskDb.getOutlookLastModified(accountId, mTable, mRowID);
                if (outlook_lmt_in_VCO!=null) {
                    Logger.log("isOutlookModified lMod_from_outlook:" + lMod_time_from_Outlook);
                    Logger.log("isOutlookModified outlook_lmt_in_VCO:" + outlook_lmt_in_VCO);
                    if( lMod_time_from_Outlook.compareTo(outlook_lmt_in_VCO) <= 0 )
                        outlook_modified = false;
                }
            }
        }catch( Exception ex ){
            Logger.log("isOutlookModified Error:" + ex.getMessage() );
        }
        Logger.log("isOutlookModified outlook_modified:" + outlook_modified );
        return outlook_modified ;
    }

    /**
     * Returns true only when the buddy has Outlook sync turned on and the license check leaves
     * autoSyncLicensed set. For buddies without it the license is not checked at all.
     */
    public static boolean isSyncEnabled(TaskDatabase taskDb, String userid ){
        boolean enableSync = false ;
        if (MessageHelper.getBuddy( userid ).syncOutlook) {
            AppUtils.checkAutoSyncLicense(taskDb.context, taskDb );
            enableSync = AppUtils.autoSyncLicensed;
        }
        return enableSync ;
    }

    /**
     * Turns one reply string for an item into a queued SyncItem. It returns true only when an
     * action-0 item is queued, returns false for the marker strings, and throws AppException on
     * "[ABORT]".
     */
    public static boolean processOutlookUpdateNote(
            ArrayList<SyncItem> arrSyncInfo,  String strID, int otherSynctype,
            long syncFolderRowID, long mRowID, String mEntryID, boolean isXMLForamt ) throws AppException
    {
        Logger.log( "ProcessOutlookUpdateNote rtnStr:" + strID );
        // "[ABORT]" stops the sync
        if( strID.compareTo( "[ABORT]" ) == 0 )
            throw new AppException() ;

        boolean success = false ;
        String rtnStrEntryID = strID ;
        // "[Deleted]" queues nothing for any otherSynctype; types 0 and 1 only add a log line.
        if( strID.compareTo( "[Deleted]" ) == 0 ) {
            if (otherSynctype == 0 ||
                otherSynctype == 1)
              Logger.log( "Delete Note, ignore " );
            return success ;
        } else
            if( strID.compareTo( "[MarkDeleted]" ) == 0 ) {    // mark as delete
                // "[MarkDeleted]" queues an action-2 delete with the entry id only for
                // otherSynctype 0 or 2, and returns false in every case.
                if (otherSynctype == 0 ||
                        otherSynctype == 2) {
                    Logger.log("Delete Note eID " + mEntryID);
                    arrSyncInfo.add( new
                            SyncItem( 2, -1, mEntryID, null)) ;
                }
                 return success ;
            } else
                if( strID.compareTo( "[DontSync]" ) == 0 ) {
                    Logger.log( "Don't Sync: " + mRowID );
                    arrSyncInfo.add( new
                            SyncItem( 4, mRowID,null, null)) ;
                    return success ;
                } else
                if( strID.compareTo( "[Error]" ) == 0 ) {
                    Logger.log( "Reading  Outlook Failed to process the XML" );
                    return success ;
                } else {

        String strLastModTime ;
        // In XML form the time comes from the lmtime tag and the entry id stays the whole reply
        // string.
        if (isXMLForamt==true){
                    strLastModTime =
                            AppUtils.extractVcTagValue( strID, "lmtime" );
        }
        else {
                // In plain form the first 14 characters are the time and the rest is the entry id;
                // a 14-digit stamp followed by "E1" gives entry id "E1". A reply shorter than 14
                // characters throws StringIndexOutOfBoundsException, which is not caught here.
                strLastModTime = strID.substring(
                        0, "yyyyMMddHHmmss".length());
                rtnStrEntryID = strID.substring(
                        "yyyyMMddHHmmss".length());
    }

        Logger.log("Update Note " + mRowID);
        Logger.log("Update Note strEntryID:" + rtnStrEntryID);
        Logger.log("Update Note strLastMod:" + strLastModTime);

            // The queued item carries the folder row id, which updateSyncHistory passes on to
            // FolderCache for the ADD action.
            arrSyncInfo.add( new SyncItem( 0,
                    mRowID, rtnStrEntryID, strLastModTime, syncFolderRowID) ) ;

            success = true;
    }
        return success ;
    }

    /**
     * Clears the retry flag on every session, so the next handleWaitForResync sends nothing until
     * a flag is set again.
     */
    public static void cancelAllWaits(){
        try{
            Logger.log( "CancellAllWait" );
            Collection c = sessions.values();
            Iterator itr = c.iterator();
            SyncSession l_session;
            while(itr.hasNext()) {
                l_session = (SyncSession)itr.next();
                l_session.isRetry = false ;
            }
        }
        catch( Exception ex ){
            Logger.log( "CancellAllWait Error:" + ex.getMessage() );
        }
    }

    /**
     * Schedules WaitForReSyncService to run 30 seconds from now, waking the device even when idle.
     */
    public static void setNextWaitForResyncAlarm(Context context){
        try{
            java.util.Calendar calendar =
                    java.util.Calendar.getInstance();
            calendar.add(java.util.Calendar.SECOND, 30);
            Logger.log("SetNextWaitForResync Alarm:" +
                    AppUtils.formatDateTimeWithSeconds(calendar));
            Intent intentWaitReSync = new Intent( context,WaitForReSyncService.class );
            PendingIntent pendIntentWaitReSync =
                    PendingIntent.getService( context, 0, intentWaitReSync, 0 );
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // cancel any pending alarm before setting the new one
            alarmManager.cancel( pendIntentWaitReSync );
            // setExactAndAllowWhileIdle fires at the set time even in doze, so only the latest of
            // several calls takes effect.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP,
                    calendar.getTimeInMillis(), pendIntentWaitReSync);
            Logger.log("SetNextWaitForResync Alarm is set.");
        }
        catch( Exception ex ){
            Logger.log("SetNextWaitForResync Error:" + ex.getMessage() );
        }
    }

    /**
     * Shows an indeterminate progress bar with the given text; the 100 and 100 values are ignored
     * in indeterminate mode. Like the other variants it needs showNotification to have run first.
     */
    public static void showNotificationWait(String text ) {
        try {
            if( notificationManager != null ) {
                notificationBuilder.setContentText(text).
                        setProgress(100, 100, true);
                notificationManager.notify(notificationId, notificationBuilder.build());
            }

            Logger.log( "COMM_SYNC showNotificationWait :" + text );
        }catch( Exception ex ){
            Logger.log( "COMM_SYNC showNotificationProgress Error:" + ex.getMessage() );
        }
    }

    /**
     * Marks every session invalid without removing any, and returns false on every path, including
     * success.
     */
    public static boolean cancelAllSyncs( ){
        try {
            Logger.log("cancellAllSync");
            Collection c = sessions.values();
            Iterator itr = c.iterator();
            SyncSession l_session;
            while(itr.hasNext()) {
                l_session = (SyncSession)itr.next();
                l_session.isValid = false ;
            }
        }
        catch( Exception ex ){
            Logger.log( "isVCClient Error:" + ex.getMessage() );
        }
        return false ;
    }

    /**
     * True only when the named machine has a session that is valid and not timed out. An empty
     * name returns false at once.
     */
    public static boolean isSyncInProgress(String machine_name ){
        try {
            if (AppUtils.isNullOrEmpty(machine_name)) return false;
            if (sessions.containsKey(machine_name)) {
                SyncSession syncSession = sessions.get(machine_name);
                if (syncSession.isValid && !syncSession.isSessionTimedOut() )
                    return true;
            }
        }
        catch( Exception ex ){
            Logger.log( "COMM_SYNC isSyncInProgress Error:" + ex.getMessage() );
        }
        return false ;
    }

    /**
     * Case-sensitive suffix test for "-vc-small.jpg", so "a-vc-small.jpg" gives true. A name
     * shorter than the suffix makes substring throw, which is logged and gives false.
     */
    public static boolean isSmallJpgFile( String strFileName )
    {
        if (strFileName==null) return false ;
        try {
            if (strFileName.substring(
                strFileName.length()-"-vc-small.jpg".length())
                    .compareTo("-vc-small.jpg") == 0)
                return true ;

        }catch( Exception ex ){
            Logger.log("isVCOSmallFile Error:" + ex.getMessage() );
         }
        return false ;
    }

    /**
     * Case-sensitive suffix test for "-vc_voice.3gp", with the same handling of short names: the
     * exception is logged and the result is false.
     */
    public static boolean isVoiceFile( String strFileName )
    {
        if (strFileName==null) return false ;
        try {
            if (strFileName.substring(
                    strFileName.length() - "-vc_voice.3gp".length())
                    .compareTo("-vc_voice.3gp") == 0)
                return true ;

        }catch( Exception ex ){
            Logger.log("isVCOVoiceFile Error:" + ex.getMessage() );
        }
        return false ;
    }


}
