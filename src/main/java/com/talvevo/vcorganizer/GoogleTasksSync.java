/*
 * Syncs tasks both ways between the local task database and the Google Tasks API, one account and
 * one task list at a time. syncGoogleTasksFull checks the sync flag and may run a backup. It then
 * calls syncAccountTasks for one account or for every stored one. syncAccountTasks can first
 * reconcile the task lists, then for each list merges Google tasks into local rows through a
 * sorted TaskMap list, pushes the local leftovers, deletions and new tasks, and records time
 * marks. The marks are stored as strings under the LASTSYNC-, LASTSYNC-VCO- and LASTSYNC-ANY- keys
 * of the tasks settings, and the LASTSYNC value is read back next run as the updatedMin filter for
 * the Google listing.
 */
package com.talvevo.vcorganizer;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * All members are static and keep no fields of their own; state passes between calls through the
 * database, the stored time marks and GoogleTasksHelper's static service.
 */
public class GoogleTasksSync {


    /**
     * Returns the later of two timestamps by raw millisecond value, treating null as absent:
     * (null, t) gives t, (t, null) gives t, and 1000 against 1500 gives 1500. Equal values keep
     * maxUpdate. Callers use it to fold a running high-water mark over the update times they see.
     */
    private static DateTime maxTime(DateTime maxUpdate, DateTime itemUpdate) {
        DateTime result = maxUpdate;
        try {
            if (itemUpdate != null) {
                if (maxUpdate == null) {
                    result = itemUpdate;
                } else {
                    if (itemUpdate.getValue() > maxUpdate.getValue()) {
                        result = itemUpdate;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log( "Get maxUpdate Error:" + ex.getMessage());
        }
        return result;
    }

    /**
     * Null passes through as null. A non-null string that is not RFC 3339 makes parseRfc3339
     * throw, and each caller either catches that per item or lets it escape.
     */
    private static DateTime toDateTime(String rfc3339) {
        return rfc3339 == null ? null : DateTime.parseRfc3339(rfc3339);
    }

    /**
     * Pushes the local entries still in taskMap after the Google merge. Each entry whose id starts
     * with ':' is inserted. Other entries are fetched, overwritten with local values and updated,
     * unless their dueDate falls before the cut-off. Every entry written is removed from taskMap;
     * skipped or failing entries stay. Returns the newest updated time Google reported for these
     * writes, or null when none succeeded.
     */
    private static DateTime updateTaskToGoogle(TaskDatabase database, Tasks tasksService, List<TaskMap> taskMap,String google_tasklist_id, String account_name) {
        com.google.api.services.tasks.model.Task tmpTask = null;
        DateTime mxUpdate = null;

        Logger.log( "UpdateTaskToGoogle before taskMap.size():" + taskMap.size() );

        // The cut-off prefers the push mark (LASTSYNC-VCO-) and falls back to the pull mark. With
        // neither mark, every eligible entry is pushed.
        Calendar tmpSyncTime = GoogleTasksSync.getLastVcoLmt(database, account_name);

        if (tmpSyncTime == null) {
            tmpSyncTime = getLastGoogleLmt(database,account_name);
        }

        if (tmpSyncTime == null) {
            Logger.log( "UpdateTaskToGoogle, Last VCO LMT is null");
        } else {
            Logger.log( "UpdateTaskToGoogle tmpSyncTime:" + AppUtils.formatDateTimeWithSeconds(tmpSyncTime));
        }

        // Walks from the end so that taskMap.remove(i) only shifts entries already visited.
        for (int i = taskMap.size() - 1; i >= 0; i--) {

            try {

                // Entries flagged completed are not pushed here and remain in taskMap.
                if (taskMap.get(i).completed) {
                    continue;
                }

                // A taskId starting with ':' marks an entry with no Google id yet, so the task is
                // inserted rather than fetched. An empty or null taskId throws here and is caught
                // below, which leaves the entry in place.
                if (taskMap.get(i).taskId.substring(0,1).compareTo(":") == 0) {
                    com.google.api.services.tasks.model.Task newTask = new com.google.api.services.tasks.model.Task();
                    GoogleTasksSync.updateGoogleTaskBuffer(database,newTask,taskMap.get(i).ownerRowid);
                    Logger.log("Insert Task to Google:" + newTask.getTitle());
                    // insert returns the stored task. Its id, parent and position are written back
                    // to the mapping row so later runs can match the task by Google id.
                    tmpTask = tasksService.tasks().insert(google_tasklist_id,newTask).execute();
                    mxUpdate = maxTime(mxUpdate,toDateTime(tmpTask.getUpdated())); //Update Latest Update Time

                    database.setGoogleIds(taskMap.get(i).rowid, tmpTask.getId(),tmpTask.getParent(),tmpTask.getPosition());
                    Logger.log("google_task_id is updated in mapping.");
                    taskMap.remove(i);
                    continue;
                }

                boolean bUpdate = true;

                // The entry's dueDate is the value compared with the cut-off. For example, with a
                // cut-off of 5,000 ms an entry at 4,999 is skipped and one at 5,000 is pushed.
                Calendar tmpVcoUpdate = taskMap.get(i).dueDate;

                Logger.log(i+ ") Item lmt (getTimeInMillis): " + tmpVcoUpdate.getTimeInMillis() + "/ LastSyncTime(getTimeInMillis): " + (tmpSyncTime == null ? "null" : tmpSyncTime.getTimeInMillis()));

                //No time compare if null
                if (tmpSyncTime != null) {
                    //Skip if the VCO update time less than last sync time
                    if (tmpVcoUpdate.getTimeInMillis() < tmpSyncTime.getTimeInMillis()) {
                        bUpdate = false;
                    }
                }

                if (bUpdate) {

                    Logger.log( "Update VCO Task to Google taskMap.get(i).google_task_id:" + taskMap.get(i).taskId );
                    // The current Google copy is fetched first, so fields that
                    // updateGoogleTaskBuffer does not touch are kept when update sends the whole
                    // task back.
                    tmpTask = tasksService.tasks().get(google_tasklist_id, taskMap.get(i).taskId).execute();

                    if (tmpTask != null) {

                        GoogleTasksSync.updateGoogleTaskBuffer(database,tmpTask,taskMap.get(i).ownerRowid);
                        Logger.log( "Update Task to Google:" + tmpTask.getTitle());
                        // update is sent whether or not updateGoogleTaskBuffer reported a
                        // difference, and the updated time it returns still feeds the high-water
                        // mark.
                        tmpTask = tasksService.tasks().update(google_tasklist_id, tmpTask.getId(), tmpTask).execute();
                        mxUpdate = maxTime(mxUpdate,toDateTime(tmpTask.getUpdated()));
                        Logger.log( "tmpTask is updated to Google");
                        taskMap.remove(i);
                    } else {
                        Logger.log( "tmpTask is null, task doesn't exist in Google" );
                    }
                }
            } catch (Exception addTaskEx) {
                // A failure on one entry is only logged; the loop goes on and that entry stays in
                // taskMap.
                Logger.log(( "Update VCO task to Google Error:" + addTaskEx.getMessage()));
            }
        }

        Logger.log( "UpdateTaskToGoogle after taskMap.size():" + taskMap.size() );

        if (mxUpdate == null) {
            Logger.log( "UpdateTaskToGoogle maxUpdate is null" );
        } else {
            Logger.log( "UpdateTaskToGoogle maxUpdate:" + mxUpdate.toStringRfc3339());
        }

        return mxUpdate;
    }


    /**
     * Builds an RFC 3339 string from the calendar's date and time, formatted by SimpleDateFormat
     * in the default time zone, and then appends '.000Z'. A time of 09:05:07 gives a string ending
     * in 'T09:05:07.000Z'. A null calendar gives an empty string.
     */
    private static String toGoogleDateTime2(Calendar dtForm)
    {
        if (dtForm == null)
            return "";

        SimpleDateFormat dtFormatD = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dtFormatT = new SimpleDateFormat("HH:mm:ss");
        String strG = "";

        strG = dtFormatD.format(dtForm.getTime()) + "T" + dtFormatT.format(dtForm.getTime()) + ".000Z";

        Logger.log( "toGoogleDateTime(UTC):" + strG);

        return  strG;
    }


    /**
     * Converts a DateTime to a Calendar whose millisecond value includes the zone shift. The shift
     * is in minutes, so a shift of +120 adds 120 × 60000 = 7,200,000 ms and a shift of 0 adds
     * nothing. The result then passes through AppUtils.normalizeCalendar. Null input or any
     * exception yields null.
     */
    private static Calendar dateTimeToCalendar(DateTime dt) {
        Calendar tmpCal;

        try {
            if (dt == null) {
                Logger.log( "DateTime2Calendar, dt is null" );
                return null;
            }

            //dt.getTimeZoneShift() is in minutes
            //dt.getValue() is in millisecond

            tmpCal = Calendar.getInstance();

            tmpCal.setTimeInMillis(dt.getValue() + dt.getTimeZoneShift() * 60000);
            tmpCal = AppUtils.normalizeCalendar(tmpCal);

            if (Logger.isEnabled()) {
                Logger.log("DateTime2Calendar:" + AppUtils.formatDateTimeWithSeconds(tmpCal));
            }
            return tmpCal;

        } catch (Exception ex) {
            Logger.log(("DateTime2Calendar Error:" + ex.getMessage()));
        }

        return null;
    }


    /**
     * Finds the local row for the Google list id in google_tasklists, loads that list's mappings
     * sorted by Google id, and hands both to loadGoogleTasksWithMap. Returns null when no row
     * matches; latestCalendar in the caller ignores that null.
     */
    private static Calendar syncTasksByList(TaskDatabase database, Tasks tasksService, String account_name, String google_tasklist_id, Calendar lastSyncTime, boolean syncVCOTask2Google) throws IOException {

        List<TaskMap> taskMap;
        long listrowid;

        Logger.log("syncTasksByList listID:" + google_tasklist_id);

        //Escape quotes for the SQL literal
        String listIdLiteral = google_tasklist_id == null ? null : google_tasklist_id.replace("'", "''");
        // Doubling single quotes keeps an id that contains ' inside the quoted literal. A null id
        // becomes the word null between the quotes.
        database.select("google_tasklists", null, "g_tasklist_id='" + listIdLiteral + "'");

        listrowid = -1;

        if (!database.isCursorEnd())
        {
            listrowid = database.getLongValue("_id", -1L);
        }

        // An empty cursor and a negative _id both stop here, before any network call.
        if (listrowid < 0) {
            Logger.log( "Invalid RowiID");
            return null;
        }

        Logger.log( "syncTasksByList listRowId:" + listrowid );

        taskMap = new ArrayList<>();

        loadTasksMap(database, taskMap, listrowid);

        return loadGoogleTasksWithMap(account_name,database, tasksService, taskMap,lastSyncTime,google_tasklist_id, listrowid, syncVCOTask2Google);
    }


    /**
     * Reads the pull mark that setLastGoogleLmt writes under 'LASTSYNC-' + account in the tasks
     * settings. A missing or empty value gives null, which callers treat as a full sync with no
     * updatedMin.
     */
    private static  Calendar getLastGoogleLmt(TaskDatabase mDb,String account_name)
    {
        Calendar dtSync = null;
        String strLocalLMT = mDb.getStringOrDefault("LASTSYNC-" + account_name, "tasks", "");

        Logger.log( "GetLastGoogleLMT lastSyncTime (UTC):" + strLocalLMT );

        if (!AppUtils.isNullOrEmpty(strLocalLMT)) {
            dtSync = AppUtils.parseDate(strLocalLMT);
        } else {
            dtSync = null;
        }

        return dtSync;
    }


    /**
     * Keeps only the calendar date of an RFC 3339 string, read by fixed positions: characters 0–3
     * are the year, 5–6 the month and 8–9 the day, and the time fields are zeroed in a local
     * Calendar. Month '03' becomes 2. Any time or offset in the string is ignored. A null, short
     * or non-numeric string yields null through the catch.
     */
    public static Calendar parseRfc3339Date(String strRfc3) {
        try {
            Logger.log("parseRfc3339Date: " + strRfc3);

            Calendar cGoogleDate = Calendar.getInstance();

            int y, mm, d;

            y = Integer.parseInt(strRfc3.substring(0, 4));
            mm = Integer.parseInt(strRfc3.substring(5, 5 + 2)) - 1; // Note January is represented by zero (0) in the Calendar class
            d = Integer.parseInt(strRfc3.substring(8, 8 + 2));

            cGoogleDate.set(Calendar.YEAR, y);
            cGoogleDate.set(Calendar.MONTH, mm);
            cGoogleDate.set(Calendar.DATE, d);
            cGoogleDate.set(Calendar.HOUR_OF_DAY, 0);
            cGoogleDate.set(Calendar.MINUTE, 0);
            cGoogleDate.set(Calendar.SECOND, 0);
            cGoogleDate.set(Calendar.MILLISECOND, 0);

            return cGoogleDate;

        } catch (Exception ex) {
            Logger.log(("parseRfc3339Date Error:" + ex.getMessage()));
            return null;
        }
    }




    /**
     * Lists the Google tasks updated since lastSyncTime across all pages, leaving out deleted and
     * hidden tasks. It returns the newest updated time among tasks that have a title, converted by
     * dateTimeToCalendar. Returns null when no task qualifies or on any error, and the caller's
     * maximum then stays as it was.
     */
    private static Calendar getLmtFromGoogle(String account_name,Tasks tasksService, String google_tasklist_id, Calendar lastSyncTime) {
        DateTime mxUpdate;
        DateTime tmpUpdated;

        try {
            Logger.log("getLMTFromGoogle");

            Tasks.TasksOperations.List tl = null;
            com.google.api.services.tasks.model.Tasks tasks = null;
            int ii = 0;

            if (lastSyncTime == null) {
                Logger.log(("lastLoadTimeUTC is null"));
                tl = tasksService.tasks().list(google_tasklist_id).setShowDeleted(false).setShowHidden(false);
            } else {
                // lastSyncTime is rendered by toGoogleDateTime2 and parsed again, so setUpdatedMin
                // receives the RFC 3339 form that DateTime produces.
                DateTime dt = new DateTime(GoogleTasksSync.toGoogleDateTime2(lastSyncTime));
                Logger.log(("syncTasksByList lastLoadTime dt.toStringRfc3339():" + dt.toStringRfc3339()));
                tl = tasksService.tasks().list(google_tasklist_id).setShowDeleted(false).setShowHidden(false).setUpdatedMin(dt.toStringRfc3339());
            }

            mxUpdate = null;
            tmpUpdated = null;

            if (tl != null) {
                tasks = tl.execute();

                if (tasks != null) {
                    String nxt = null;
                    List<com.google.api.services.tasks.model.Task> ls;
                    // Each pass handles the page in hand and, when a next-page token exists,
                    // fetches the next page before the loop test. The loop stops on a missing
                    // token, a null response or a page with no items.
                    do {
                        ii++;
                        ls = tasks.getItems();

                        if (ls != null) {
                            Logger.log("( " + ii + " ) getLMTFromGoogle   tasks.size():" + ls.size());

                            for (com.google.api.services.tasks.model.Task gt : ls) {

                                // Untitled tasks do not count toward the mark here, unlike in
                                // loadGoogleTasksWithMap.
                                if (AppUtils.isNullOrEmpty(gt.getTitle()))
                                    continue;

                                tmpUpdated = toDateTime(gt.getUpdated());
                                mxUpdate = maxTime(mxUpdate,tmpUpdated);
                            }

                            nxt = tasks.getNextPageToken();

                            Logger.log("getLMTFromGoogle nextPageToken:" + nxt);

                            if (nxt != null) {
                                tl.setPageToken(nxt);
                                tasks = tl.execute();
                            }
                        }

                    } while (nxt != null && tasks != null && ls != null);

                } else {
                    Logger.log(("tasks_result is null"));
                }
            }

            return dateTimeToCalendar(mxUpdate);


        } catch (Exception ex) {
            Logger.log(("getLMTFromGoogle Error:" + ex.getMessage()));
        }
        return null;
    }


    /**
     * Merges one Google list into local data. Each titled Google task is matched by id against
     * taskMap. An unknown task becomes a local task unless it is deleted. A deleted match removes
     * the local task and its mapping. Any other match is resolved by comparing Google's updated
     * time with the entry's dueDate. Matched entries leave taskMap, and Google updates are queued
     * until paging ends. When syncVco2Google is set, the leftovers, local deletions and new local
     * tasks are then pushed. Returns the newest Google updated time seen or produced, or null.
     */
    private static Calendar loadGoogleTasksWithMap(String account_name,TaskDatabase database, Tasks tasksService , List<TaskMap> taskMap, Calendar lastLoadTimeUTC, String google_tasklist_id, long listrowid, boolean syncVco2Google) throws IOException {

        com.google.api.services.tasks.model.Tasks tasks = null;
        List<com.google.api.services.tasks.model.Task> ls;

        com.google.api.services.tasks.model.Task tmpTask;
        int ii = 0;

        Logger.log("LoadGoogleTaskWithMap:" + google_tasklist_id);
        Logger.log("LoadGoogleTaskWithMap Before Size :" + taskMap.size());

        // Deleted and hidden tasks are requested only when a mark exists. On a full load without a
        // mark they are left out, so no deletion handling happens on that run.
        boolean bshowDeleted = (lastLoadTimeUTC != null);
        Logger.log("LoadGoogleTaskWithMap bshowDeleted:" + bshowDeleted);

        Tasks.TasksOperations.List tl = null;

        if (lastLoadTimeUTC == null) {
            Logger.log(("lastLoadTimeUTC is null"));
            tl = tasksService.tasks().list(google_tasklist_id).setShowDeleted(bshowDeleted).setShowHidden(bshowDeleted);
        } else {
            DateTime dt = new DateTime(GoogleTasksSync.toGoogleDateTime2(lastLoadTimeUTC));
            Logger.log(("syncTasksByList lastLoadTime dt.toStringRfc3339():" + dt.toStringRfc3339()));
            tl = tasksService.tasks().list(google_tasklist_id).setShowDeleted(bshowDeleted).setShowHidden(bshowDeleted).setUpdatedMin(dt.toStringRfc3339());
        }

        Logger.log( "<<<< Fetching tasks from Google >>>>" );

        DateTime maxDT = null;

        TaskMap tKey = new TaskMap();
        GoogleTaskSyncRecord te;

        // Tasks whose local copy wins are collected here and sent to Google only after every page
        // has been read.
        List<com.google.api.services.tasks.model.Task> update2GoogleList = new ArrayList<>();

        if (tl != null) {
            tasks = tl.execute();
            String nxPageToken = null;

            if (tasks != null) {
                do {

                    ii++;
                    ls = tasks.getItems();

                    if (ls != null) {

                        Logger.log(("( " + ii + " ) Fetching tasks.size():" + ls.size()));

                        for (com.google.api.services.tasks.model.Task gt : ls) {

                            // The mark is taken before the title check, so untitled tasks also
                            // move it forward.
                            maxDT = maxTime(maxDT,toDateTime(gt.getUpdated()));

                            // Untitled tasks are neither created locally nor matched, so a mapping
                            // for one stays in taskMap.
                            if (AppUtils.isNullOrEmpty(gt.getTitle())) {
                                continue;
                            }
                            // The GoogleTaskSyncRecord fields carry Google values: tag holds the
                            // status, path the parent, hash the position, itemKey the account,
                            // createdTime the due day, modifiedTime the update time and syncTime
                            // the completion day.
                            te = new GoogleTaskSyncRecord();

                            te.itemName = gt.getTitle();
                            te.note = gt.getNotes();
                            te.id = gt.getId();
                            te.tag = gt.getStatus();

                            te.path = gt.getParent();
                            te.hash = gt.getPosition();

                            te.itemKey = account_name;

                            Logger.log("Task:[" + te.itemName + "]");

                            Logger.log( "id:[" + te.id + "]");

                            //For safety, do try
                            try {
                                // getDeleted returns a Boolean that is null when Google omits the
                                // field. Unboxing that null throws, and the catch turns it into
                                // false.
                                te.deleted = gt.getDeleted();
                            } catch (Exception ex0) {
                                te.deleted = false;
                            }

                            //#START: DUE DATE

                            DateTime dt = toDateTime(gt.getDue());

                            if (dt == null) {
                                te.createdTime = null;
                            } else {
                                Logger.log( "duedate:" + dt.toStringRfc3339());
                                Logger.log( "duedate getTimeZoneShift:" + dt.getTimeZoneShift());
                                // Only the day survives: parseRfc3339Date cuts the due string to
                                // year, month and day at local midnight.
                                te.createdTime = parseRfc3339Date(dt.toStringRfc3339());
                                Logger.log("te.duedate:" + AppUtils.formatDateTimeNoSeconds(te.createdTime));
                            }

                            //#END: DUE DATE


                            //#START: UPDATE DATE

                            dt = toDateTime(gt.getUpdated());

                            if (dt == null) {
                                te.modifiedTime = null;
                            } else {
                                Logger.log( "update:" + dt.toStringRfc3339());
                                Logger.log( "update getTimeZoneShift:" + dt.getTimeZoneShift());

                                Calendar tmpDate = Calendar.getInstance();
                                // Same conversion as dateTimeToCalendar: the zone shift in minutes
                                // is added, so a shift of -300 subtracts 18,000,000 ms.
                                tmpDate.setTimeInMillis(dt.getValue() + dt.getTimeZoneShift() * 60000);

                                te.modifiedTime = AppUtils.normalizeCalendar(tmpDate);
                                Logger.log( " te.modifiedTime (utc):" + AppUtils.formatDateTimeWithSeconds(te.modifiedTime));
                            }
                            //#END: UPDATE DATE


                            //#START : COMPLETED DATE

                            dt = toDateTime(gt.getCompleted());

                            if (dt == null) {
                                te.syncTime = null;
                            } else {
                                // The completion time is also cut down to a day.
                                te.syncTime = parseRfc3339Date(dt.toStringRfc3339());
                            }
                            //#END: COMPLETED DATE


                            //Compare data
                            tKey.taskId = te.id;

                            // Only taskId (the Google id) is set on the search key. The lookup therefore
                            // relies on taskMap staying sorted with the same TaskMapIdComparator
                            // that loadTasksMap used, and removing entries keeps that order. Every
                            // matched entry is removed after handling. So when paging ends,
                            // taskMap holds only local tasks absent from this Google listing, and
                            // updateTaskToGoogle works on exactly those.
                            int index = Collections.binarySearch(taskMap, tKey, new TaskMapIdComparator());

                            // A negative index means no mapping has this Google id.
                            if (index < 0) {
                                //Not found, need to create new task
                                //But there is a possibility that Google still send deleted task.
                                //If that is locally deleted task, don't do anything

                                if (te.deleted) {
                                    Logger.log(" - Deleted task, not create in VCO" );
                                } else {
                                    // createVcoTask inserts the local task, stores te as its sync
                                    // record and attaches it to this list. A failure inside it is
                                    // logged there, and the loop moves on.
                                    GoogleTasksSync.createVcoTask(database,te, listrowid);
                                    Logger.log(" - Task is created to buffer" );
                                }


                            } else {
                                //metaFound


                                if (te.deleted) {
                                    //Found task got from google is deleted

                                    //If it is not yet local deleted
                                    //Delete the task
                                    if (!taskMap.get(index).completed) {
                                        // The local task row is deleted only when the entry is not
                                        // flagged completed. The mapping row is deleted in both
                                        // cases.
                                        database.deleteItemRow("tasks", taskMap.get(index).ownerRowid, null, true, false,-9999L,true);
                                        Logger.log(" - delete task from vco, done" );
                                    }

                                    //Delete the meta
                                    database.deleteRow(taskMap.get(index).rowid);
                                    Logger.log( " - delete metadata from vco, done");

                                } else {

                                    Logger.log( ">>>  te.modifiedTime:" + AppUtils.formatDateTimeNoSeconds(te.modifiedTime));
                                    Logger.log( ">>>  taskMap.get(index).dueDate:" + AppUtils.formatDateTimeNoSeconds(taskMap.get(index).dueDate));


                                    // A Google update time earlier than the entry's dueDate means
                                    // the local side wins; for example, Google at 10:00 against
                                    // local at 10:05 copies local fields into gt. This comparison
                                    // needs te.modifiedTime to be set, which holds when Google
                                    // supplies an updated time.
                                    if (te.modifiedTime.getTimeInMillis() < taskMap.get(index).dueDate.getTimeInMillis()) {
                                        //Update Task

                                        if (GoogleTasksSync.updateGoogleTaskBuffer(database, gt, taskMap.get(index).ownerRowid)) {
                                            // When gt differed from the local row, it now carries
                                            // the local values and is queued. Otherwise only the
                                            // mapping metadata is refreshed from te.
                                            update2GoogleList.add(gt);
                                            Logger.log(" - Task is added to  update buffer.");
                                        } else {
                                            database.updateTaskMeta(taskMap.get(index), te);
                                            Logger.log( " - Update task meta data only.");
                                        }
                                    } else {

                                        // Otherwise Google wins and local fields are overwritten
                                        // from te. A true result comes only from a recurring task,
                                        // and its local values are then copied back onto gt and
                                        // queued for Google.
                                        if (GoogleTasksSync.updateVcoTask(database, te, taskMap.get(index).ownerRowid)) {
                                            Logger.log( "This is a recurring task, need to be updated back to Google");
                                            GoogleTasksSync.updateGoogleTaskBuffer(database,gt,taskMap.get(index).ownerRowid);
                                            update2GoogleList.add(gt);
                                        }

                                        //Even not successful
                                        database.updateTaskMeta(taskMap.get(index), te);
                                    }
                                }

                                //Remove from the Meta List
                                taskMap.remove(index);
                            }

                        }

                        // The token is read from the page just handled, before tasks is replaced
                        // by the next page.
                        nxPageToken = tasks.getNextPageToken();
                        Logger.log( "syncTasksByList nextPageToken:" + nxPageToken);

                        if (nxPageToken != null) {
                            tl.setPageToken(nxPageToken);
                            tasks = tl.execute();
                        }
                    } else
                    {
                        Logger.log(("tasks is null, there is no updated tasks from Google."));
                    }

                } while (nxPageToken != null && tasks != null && ls != null);


                // Queued updates go out one at a time after paging. Each returned updated time
                // raises maxDT, so the next run's updatedMin falls past these writes. An
                // IOException from any update leaves the method, and the rest of the queue is not
                // sent.
                for (int i=0;i<update2GoogleList.size();i++) {
                    tmpTask = update2GoogleList.get(i);
                    tmpTask = tasksService.tasks().update(google_tasklist_id, tmpTask.getId(), tmpTask).execute();
                    maxDT = maxTime(maxDT,toDateTime(tmpTask.getUpdated()));
                    Logger.log((i + ") Task is updated to Google:" + tmpTask.getTitle()) );

                    if (tmpTask.getDue() == null) {
                        Logger.log( i + ") Task due is null") ;
                    } else {
                        Logger.log( i + ") Task is due is:" + tmpTask.getDue()) ;
                    }
                }

                update2GoogleList.clear();

            }
        }

        Logger.log("syncVCO2Google:" + syncVco2Google);

        // Pushing runs after the merge, when taskMap holds only entries that had no titled
        // counterpart in this Google listing.
        if (syncVco2Google) {
            Logger.log( "LoadGoogleTaskWithMap UpdateTaskToGoogle");

            maxDT = maxTime(maxDT, updateTaskToGoogle(database, tasksService, taskMap, google_tasklist_id, account_name));

            Logger.log("LoadGoogleTaskWithMap Delete Tasks from Google");

            // Local deletions are sent before the insert pass below.
            deleteTasksFromGoogle(database, tasksService, google_tasklist_id, listrowid);


            try {
                taskMap.clear();
                // taskMap is rebuilt with loadTaskMaps' last argument set to true, where
                // loadTasksMap passes false. Every entry it returns is inserted into Google as a
                // new task.
                database.loadTaskMaps(listrowid, taskMap, true);

                Logger.log( "Copy New Tasks back to Google taskMap.size():" + taskMap.size());
                com.google.api.services.tasks.model.Task newTask = null;

                for (int i = 0; i < taskMap.size(); i++) {
                    newTask = new com.google.api.services.tasks.model.Task();
                    GoogleTasksSync.updateGoogleTaskBuffer(database, newTask, taskMap.get(i).ownerRowid);
                    // Each inserted task's id, parent and position are stored on its mapping row.
                    // A failure ends the whole loop through the catch below, and the later entries
                    // are not inserted on this run.
                    newTask = tasksService.tasks().insert(google_tasklist_id, newTask).execute();
                    maxDT = maxTime(maxDT,toDateTime(newTask.getUpdated()));

                    database.setGoogleIds(taskMap.get(i).rowid, newTask.getId(), newTask.getParent(), newTask.getPosition());

                    Logger.log("Task is created in Google:" + newTask.getTitle());
                    Logger.log("Task is created in taskid:" + newTask.getId());
                }
            } catch (Exception addTaskEx) {
                Logger.log(( "Create New Tasks to Google Error:" + addTaskEx.getMessage()));
            }
        }


        // The DateTime maximum is converted into the calendar that syncAccountTasks folds into its
        // pull mark.
        return dateTimeToCalendar(maxDT);
    }


    /**
     * Calendar counterpart of maxTime: returns the later of the two by getTimeInMillis, treats
     * null as absent and keeps maxDate on a tie. 2,000 ms against 3,000 ms returns the 3,000
     * calendar.
     */
    private static Calendar latestCalendar(Calendar maxDate, Calendar itemDate) {
        Calendar result = maxDate;
        try {
            if (itemDate != null) {
                if (maxDate == null) {
                    result = itemDate;
                } else {
                    if (itemDate.getTimeInMillis() > maxDate.getTimeInMillis()) {
                        result = itemDate;
                    }
                }
            }
        } catch (Exception ex) {
            Logger.log( "Get maxUpdate Error:" + ex.getMessage());
        }
        return result;
    }



    /**
     * Syncs every stored account with list reconciliation and local pushes turned on, and with no
     * status handler or session.
     */
    public static void syncGoogleTasks(Activity mContext, TaskDatabase mDb, String account_name) throws IOException {
        syncGoogleTasksFull(mContext,mDb,account_name, null, true, true, null);
    }


    /**
     * A null account_name syncs every stored Google account in turn. Returns without doing
     * anything when the sync is not allowed (the trial over without a licence). Only the two Google auth errors are handled here;
     * other IOExceptions reach the caller.
     */
    public static void syncGoogleTasksFull(Activity mContext, TaskDatabase mDb, String account_name, Handler mHandler, boolean syncVCOTask2Google, boolean syncTaskLists, SyncSession sync_session) throws IOException {

        try {
            // A false flag returns before any backup, service setup or alarm change.
            if (!AppUtils.loadSyncFlag(mDb)) {
                Logger.log( "Sync Google is not allowed, return");
                return;
            }

            Logger.log( "syncTaskGoogle" );

            // A null activity only turns off the dialog and the authorization prompt in the
            // catches below; the sync still runs.
            if (mContext == null) {
                Logger.log( "activity is null");
            }

            try {
                // Backup errors are caught and logged and do not stop the sync. When mDb is not a
                // ContactDatabase, a separate ContactDatabase is opened on the same context and
                // closed in finally, even if performBackup throws.
                if (AppSettings.isAutoBackup(mDb)) {
                    if (BackupManager.needAutoBackup(mDb.context)) {
                        //Backup database first
                        if (mDb instanceof ContactDatabase) {
                            BackupManager.performBackup(null, (ContactDatabase) mDb, true);
                        } else {
                            ContactDatabase backupDb = new ContactDatabase(mDb.context);
                            backupDb.open();
                            try {
                                BackupManager.performBackup(null, backupDb, true);
                            } finally {
                                backupDb.close();
                            }
                        }
                    }
                }
            } catch (Exception bkex) {
                Logger.log( "syncTaskGoogle Backup Error:" + bkex.getMessage());
            }


            // Set for the length of the account loop and cleared, together with eventCount, after
            // it.
            AppUtils.isCalendarLoaded = true;


            // Google code, init service
            GoogleTasksHelper.init(mDb.context);


            // syncAccountTasks receives GoogleTasksHelper.tasksService, which is read after
            // setAccountName on every call.
            if (account_name != null) {
                GoogleTasksHelper.setAccountName(account_name);
                syncAccountTasks(mDb,account_name,GoogleTasksHelper.tasksService, syncVCOTask2Google, syncTaskLists, mHandler, sync_session);

            } else //Sync All Google
            {
                ArrayList<String> ary = new ArrayList<>();
                mDb.listGoogleAccounts(ary);

                for (int i=0;i<ary.size();i++) {
                    if (mHandler!=null) {
                        StatusMessenger.sendStatusMessage(mHandler, mDb.context.getString(R.string.sync_google) + "\n" + ary.get(i));
                    }


                    // A stopped session ends the loop before the next account; accounts already
                    // synced keep their results.
                    if (sync_session != null) {
                        if (!sync_session.isRunning) {
                            break;
                        } else {
                            SyncSessionManager.showNotification(mDb.context, sync_session.machineName, mDb.context.getString(R.string.menu_sync), mDb.context.getString(R.string.sync_google) + ": " + ary.get(i));
                        }
                    }

                    GoogleTasksHelper.setAccountName(ary.get(i));
                    syncAccountTasks(mDb,ary.get(i), GoogleTasksHelper.tasksService, syncVCOTask2Google, syncTaskLists, mHandler, sync_session);
                }

            }


            AppUtils.isCalendarLoaded = false;
            AppUtils.eventCount = 0;

            //Cancel the next Google sync alarm, after all accounts are synced
            try {
                // cancel removes only a PendingIntent that matches the one used when the alarm was
                // set, here the same service intent with request code 0. 'alarm' is the value of
                // Context.ALARM_SERVICE.
                Intent alarmIntent = new Intent(mDb.context, GoogleSyncService.class);
                PendingIntent googlePendingIntent = PendingIntent.getService(mDb.context, 0, alarmIntent, 0);
                AlarmManager am = (AlarmManager) mDb.context.getSystemService("alarm");
                am.cancel(googlePendingIntent);
                Logger.log( "Next Google Sync Alarm isCancelled, if any.");
            } catch (Exception ex) {
                Logger.log( "Cancel Next Google Sync Alarm Error:" + ex.getMessage());
            }

        } catch (final GooglePlayServicesAvailabilityIOException availabilityException) {
            // Play services problems show the availability dialog when an activity is present;
            // without one they are only logged.
            Logger.log("GooglePlayServicesAvailabilityIOException Error: " + availabilityException.toString());
            if (mContext != null) {

                Logger.log("Calling showGooglePlayServicesAvailabilityErrorDialog");
                GoogleTasksHelper.showPlayServicesErrorDialog(availabilityException.getConnectionStatusCode(), mContext);
            }

        } catch (UserRecoverableAuthIOException userRecoverableException) {
            Logger.log( "UserRecoverableAuthIOException Error: " + userRecoverableException.getMessage());
            if (mContext != null) {
                // The exception's intent asks the user to grant access, and the result returns to
                // the activity under request code 2001.
                Intent i = userRecoverableException.getIntent();
                mContext.startActivityForResult(i, 2001);   //REQUEST_AUTHORIZATION
            }
        }
    }


    /**
     * Sends this list's local deletions to Google. Mapping rows flagged deleted_vc=1 are collected
     * first. Each row with a Google id is then deleted remotely, and its mapping row is removed. A
     * row with no id loses only its mapping. A failed remote delete keeps the row, so the same
     * query selects it again on a later run.
     */
    private static void deleteTasksFromGoogle(TaskDatabase database, com.google.api.services.tasks.Tasks tasksService, String google_tasklist_id, long listrowid) {


        Logger.log( "DeleteTasksFromGoogle");
        List<TaskMap> tmpAry = new ArrayList<>();
        TaskMap tmpMap;

        database.select("google_tasks", null, "tasklist_row_id=" + listrowid + " and deleted_vc=1");

        Logger.log("Count:" + database.getCount());

        // Rows are copied out of the cursor before any delete is sent or any row is removed.
        while (!database.isCursorEnd()) {


            tmpMap = new TaskMap();

            tmpMap.rowid = database.getLongValue("_id");
            tmpMap.taskId = database.getStringValue("g_task_id");
            tmpAry.add(tmpMap);
            database.moveNext();
        }

        Logger.log( "deletedTasks.size():" + tmpAry.size() );

        for (int i = tmpAry.size() - 1; i >= 0; i--) {

            try {

                if (AppUtils.isNullOrEmpty(tmpAry.get(i).taskId)) {
                    database.deleteRow(tmpAry.get(i).rowid);
                    Logger.log("DeleteTasksFromGoogle delete mapping only (rowid): " + tmpAry.get(i).rowid);
                } else {
                    tasksService.tasks().delete(google_tasklist_id, tmpAry.get(i).taskId).execute();
                    database.deleteRow(tmpAry.get(i).rowid);
                    Logger.log("DeleteTasksFromGoogle Task Deleted: " + tmpAry.get(i).taskId);
                }

            } catch (Exception ex) {
                Logger.log(i + " ) Delete Task Error:" + ex.getMessage());
            }
        }

        tmpAry.clear();

    }


    /**
     * Reconciles the account's task lists between Google and local storage. Lists new on Google
     * are added locally, and titles flow from the side with the later date. Lists missing from
     * Google are purged locally. Locally deleted lists are deleted on Google, and local lists with
     * no Google id are created there. Both sides are held as SyncKey, with id as the title, token
     * as the Google list id and date as the update time. They are matched by TaskListKeyComparator
     * after sorting.
     */
    private static void syncTasklists(TaskDatabase database, String account_name, com.google.api.services.tasks.Tasks tasksService) throws IOException {
        com.google.api.services.tasks.model.TaskList tmpTaskList = null;
        SyncKey tmpTaskKey = null;
        int index = 0;
        String nextPageToken = null;
        int ind = 0;

        List<SyncKey> google_taskslists = new ArrayList<>();

        google_taskslists.clear();

        Logger.log("### Loading list from Google: " + account_name);
        Logger.log("### Loading list from Google client: " + tasksService.toString());

        //Load tasks list from Google

        Tasks.Tasklists.List tlList = tasksService.tasklists().list();

        com.google.api.services.tasks.model.TaskLists tasklists = tlList.execute();

        do {
            ind++;
            Logger.log("syncTasklist loop:" + ind);

            if (tasklists != null) {
                nextPageToken = tasklists.getNextPageToken();
                // date is the list's update time plus its zone shift in minutes, normalised, or
                // null when Google gives no update time.
                for (com.google.api.services.tasks.model.TaskList tskList : tasklists.getItems()) {

                    tmpTaskKey = new SyncKey();

                    Logger.log((("Google Title:" + tskList.getTitle())));

                    if (tskList.getUpdated() == null) {
                        tmpTaskKey.date = null;
                    } else {
                        tmpTaskKey.date = Calendar.getInstance();
                        tmpTaskKey.date.setTimeInMillis(toDateTime(tskList.getUpdated()).getValue() + toDateTime(tskList.getUpdated()).getTimeZoneShift() * 60000);
                        tmpTaskKey.date = AppUtils.normalizeCalendar(tmpTaskKey.date);
                    }

                    tmpTaskKey.id = tskList.getTitle();
                    tmpTaskKey.token = tskList.getId();
                    tmpTaskKey.name = account_name;

                    google_taskslists.add(tmpTaskKey);
                }

                // Only a non-empty token fetches another page. The loop ends when the token is
                // null or the response is null.
                if (!AppUtils.isNullOrEmpty(nextPageToken)) {
                    tlList.setPageToken(nextPageToken);
                    tasklists = tlList.execute();
                }
            }

        } while (nextPageToken != null && tasklists != null);

        //Load VCO Task List

        Collections.sort(google_taskslists, new TaskListKeyComparator());


        ArrayList<SyncKey> vco_tasklists = new ArrayList<>();

        Logger.log( "### Loading list from VCO");

        // loadTaskLists is called with true here and with false in syncAccountTasks. The entries
        // it returns carry the dirty flag and version used below.
        database.loadTaskLists(vco_tasklists, account_name, true);

        for (int i = 0; i < vco_tasklists.size(); i++) {

            // A list with no Google id gets ':' + version as its token, the same ':' prefix that
            // marks unsynced task ids, so every entry has a token.
            if (vco_tasklists.get(i).token == null) {
                vco_tasklists.get(i).token = ":" + vco_tasklists.get(i).version;
            }

            Logger.log("Title (Deleted):" + vco_tasklists.get(i).id + " (" + vco_tasklists.get(i).dirty + ")");
        }


        Logger.log( "Sorting list");
        Collections.sort(vco_tasklists, new TaskListKeyComparator());

        Logger.log( "Count tasklists from Google: " + google_taskslists.size());
        Logger.log( "Count tasklists in VCO: " + vco_tasklists.size());

        Logger.log( "Check for new tasklists from Google");

        //Check for new tasklist from Google
        for (int i = 0; i < google_taskslists.size(); i++) {

            // binarySearch needs both lists sorted by the same comparator, which the two sorts
            // above provide; a negative index means no local match.
            index = Collections.binarySearch(vco_tasklists, google_taskslists.get(i), new TaskListKeyComparator());

            if (index < 0) {
                //Not Found, add new task list

                Logger.log("Adding tasklist:" + google_taskslists.get(i).id);
                database.addTaskList(google_taskslists.get(i));

                //VCO is not deleted
            } else if (!vco_tasklists.get(index).dirty) {
                // The title moves from the side with the later date; equal dates change nothing.
                // Both dates must be non-null here, because getTimeInMillis is called on them
                // directly.
                if (vco_tasklists.get(index).date.getTimeInMillis() > google_taskslists.get(i).date.getTimeInMillis()) {
                    //Update VCOProvider title to Google
                    Logger.log( "Checking for Update tasklist:" + google_taskslists.get(i).id);

                    Logger.log( " - VCO is the latest");
                    try {
                        // The Google list is fetched, given the local title and written back. A
                        // failure is logged and the loop moves on.
                        tmpTaskList = tasksService.tasklists().get(google_taskslists.get(i).token).execute();
                        tmpTaskList.setTitle(vco_tasklists.get(index).id);
                        tmpTaskList = tasksService.tasklists().update(tmpTaskList.getId(), tmpTaskList).execute();
                        Logger.log( " - VCO google tasklist is updated.");
                    } catch (Exception updex) {
                        Logger.log( "Update Google List (" + vco_tasklists.get(index).id + ") Error:" + updex.getMessage());
                    }

                } else if (vco_tasklists.get(index).date.getTimeInMillis() < google_taskslists.get(i).date.getTimeInMillis()) {
                    //Update Google title to VCO
                    Logger.log( "Checking for Update tasklist:" + google_taskslists.get(i).id);
                    Logger.log( " - Google is the latest");

                    // The local list with this version takes the Google key's values.
                    database.updateTaskList(vco_tasklists.get(index).version, google_taskslists.get(i));
                }
            }
        }


        // Check for deleted tasklists:
        if (google_taskslists.size() > 0) {

            // The deletion checks run only when Google returned at least one list, so an empty
            // listing purges nothing locally.
            Logger.log( "Check for deleted tasklists from Google");

            for (int i = 0; i < vco_tasklists.size(); i++) {
                if (vco_tasklists.get(i).dirty) {
                    continue; //Deleted VCO lists
                }
                if (vco_tasklists.get(i).isTokenCurrent()) {
                    continue; //New VCO lists, not sync yet
                }

                index = Collections.binarySearch(google_taskslists, vco_tasklists.get(i), new TaskListKeyComparator());

                if (index < 0) {
                    //Not found, delete in VCO
                    Logger.log( " - tasklist deleted from Google:" + vco_tasklists.get(i).id);
                    // A local list that is neither deleted nor new and has no Google match is
                    // purged locally.
                    database.purgeTaskList(vco_tasklists.get(i).version);
                }
            }

            Logger.log( "Check for deleted tasklists from VCO");

            for (int iT = 0; iT < vco_tasklists.size(); iT++) {
                if (vco_tasklists.get(iT).dirty) {

                    Logger.log( " - tasklist deleted from vco:" + vco_tasklists.get(iT).id);

                    try {
                        // A list for which isTokenCurrent holds is purged locally without a Google
                        // call. Any other list is deleted on Google first, and if that call fails
                        // the local purge is skipped and the dirty list remains.
                        if (!vco_tasklists.get(iT).isTokenCurrent()) {
                            tasksService.tasklists().delete(vco_tasklists.get(iT).token).execute();
                        }

                        database.purgeTaskList(vco_tasklists.get(iT).version);

                    } catch (Exception delEx) {
                        Logger.log( "Delete Google TaskList Error:" + delEx.getMessage());
                    }
                }
            }
        }


        // Each remaining undeleted list for which isTokenCurrent holds is created on Google, and
        // its new Google id is saved locally through updateTaskList.
        for (int i = 0; i < vco_tasklists.size(); i++) {
            if (!vco_tasklists.get(i).dirty) {
                //If newly create, not sync yet
                if (vco_tasklists.get(i).isTokenCurrent()) {


                    try {

                        tmpTaskList = new com.google.api.services.tasks.model.TaskList();
                        tmpTaskList.setTitle(vco_tasklists.get(i).id);
                        tmpTaskList = tasksService.tasklists().insert(tmpTaskList).execute();
                        vco_tasklists.get(i).token = tmpTaskList.getId();

                        database.updateTaskList(vco_tasklists.get(i).version, vco_tasklists.get(i));

                        Logger.log( "Google New tasklist is created:" + vco_tasklists.get(i).id);
                    } catch (Exception addex) {
                        Logger.log( "Create New List (" + vco_tasklists.get(i).id + ") Error:" + addex.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Syncs one account. It can first reconcile the lists, then for each of the account's lists
     * pulls and merges Google tasks and reads Google's newest update time, folding every result
     * into maxDT. Afterwards it turns the Google task setting on if it was off. It stores the push
     * mark when pushing, then the pull mark from maxDT and a last-sync-any time. A null or empty
     * account name returns at once.
     */
    public static void syncAccountTasks(TaskDatabase database, String account_name,
                                        Tasks tasksService, boolean syncVCOTask2Google,
                                        boolean syncTaskLists, Handler mHandler, SyncSession sync_session
    ) throws IOException {

        ArrayList<SyncKey> myLists;
        Calendar maxDT = null;

        Logger.log("syncTasklist accountName:" + account_name);

        if (AppUtils.isNullOrEmpty(account_name)) {
            return;
        }

        // The pull mark is read once, before any list is handled, so every list in this run uses
        // the same updatedMin.
        Calendar lastLMT = GoogleTasksSync.getLastGoogleLmt(database, account_name);

        if (lastLMT == null) {
            Logger.log("syncTasklist is null.");
        } else {
            Logger.log("syncTasklist lastLoadTimeUTC:" + AppUtils.formatDateTimeWithSeconds(lastLMT));
        }

        myLists = new ArrayList<>();

        if (syncTaskLists) {
            GoogleTasksSync.syncTasklists(database, account_name, tasksService);
        } else {
            Logger.log( "Skip, syncTaskLists" );
        }

        // The lists are read after syncTasklists has run, with false as the last argument.
        database.loadTaskLists(myLists, account_name, false);

        Logger.log("Sync Tasks myLists.size():" + myLists.size());

        for (int iT = 0; iT < myLists.size(); iT++) {
            Logger.log(" *************  Sync Tasks in List:" + myLists.get(iT).id);

            if (mHandler != null) {
                StatusMessenger.sendStatusMessage(mHandler, database.context.getString(R.string.sync_google) + "\n" + account_name + "\n" + myLists.get(iT).id);
                StatusMessenger.sendStatusProgress(mHandler, iT + 1, myLists.size());
            }

            if (sync_session != null) {
                if (!sync_session.isRunning) {
                    // A stopped session breaks out of the loop, but the marks below are still
                    // written from the lists done so far.
                    break;
                } else {
                    SyncSessionManager.showNotificationProgress(null, iT, myLists.size());
                }
            }

            //Sync tasks from Google to local first
            maxDT = latestCalendar(maxDT, GoogleTasksSync.syncTasksByList(database, tasksService, account_name, myLists.get(iT).token, lastLMT, syncVCOTask2Google));

            //Then get the latest update time from Google
            maxDT = latestCalendar(maxDT, GoogleTasksSync.getLmtFromGoogle(account_name, tasksService, myLists.get(iT).token, lastLMT));
        }


        // Turns the Google task setting on after an account sync when it is off.
        if (!AppSettings.isSyncGoogleTask(database)) {
            //If task is off, turn on default
            AppSettings.setSyncGoogleTask(database,true);
        }

        //Set LMT - VCO
        if (syncVCOTask2Google) {
            // The push mark is taken after all lists have been pushed.
            GoogleTasksSync.setLastVcoLmt(database, account_name);
        }

        // A null maxDT, when no list produced a time, leaves the stored pull mark as it was.
        GoogleTasksSync.setLastGoogleLmt(database, account_name, maxDT);
        GoogleTasksSync.setLastSyncAny(database, account_name);
    }

    /**
     * Stores maxLMT plus one second as the next run's updatedMin; 10:15:30 is stored as 10:15:31.
     * The clone leaves the caller's calendar unchanged. With null, nothing is written.
     */
    private static void setLastGoogleLmt(TaskDatabase mDb,String account_name,Calendar maxLMT)
    {

        String strLocalLMT = "";
        Calendar tmpCal;


        if (maxLMT == null) {
            strLocalLMT = "";
            Logger.log( "SetLastGoogleLMT maxLMT is null");
        } else {
            //Use plus 1 second to prevent syncing the same tasks
            tmpCal = (Calendar) maxLMT.clone(); //Add one second
            tmpCal.add(Calendar.SECOND,1);
            strLocalLMT = AppUtils.formatDateTimeWithSeconds(tmpCal);
            mDb.setStringValue("LASTSYNC-" + account_name, "tasks", strLocalLMT);
            Logger.log( "SetLastGoogleLMT  (UTC):" + strLocalLMT );
        }

    }

    /**
     * Loads the list's mappings with loadTaskMaps(..., false) and sorts them with
     * TaskMapIdComparator. The binary search in loadGoogleTasksWithMap depends on this order.
     */
    private static void loadTasksMap(TaskDatabase database, List<TaskMap> vTaskMap, long list_rowid)
    {
        Logger.log("LoadTasksMap listRowID:" + list_rowid);

        database.loadTaskMaps(list_rowid, vTaskMap, false);

        Collections.sort(vTaskMap, new TaskMapIdComparator());

        Logger.log( "LoadTasksMap taskMap.size():" + vTaskMap.size() );
    }

    /**
     * Copies the local task row onto the Google task object and reports whether anything changed.
     * It compares title, notes, status (olTaskComplete to completed, anything else to
     * needsAction), due date and completed date. Dates are compared as day keys and written as
     * midnight strings with a Z suffix. When a field changed, updated is set from the local
     * lastModified. Any exception returns true, so callers treat the task as changed.
     */
    private static boolean updateGoogleTaskBuffer(TaskDatabase database, Task tsk, long vco_task_rowid)
    {
        String strDateTime = "";

        try {
            Logger.log( "UpdateGoogleTaskBuffer:" + tsk.getTitle());

            TaskItem tmpTaskBF = new TaskItem();

            database.selectTaskRow("tasks", vco_task_rowid);
            database.readTaskItem(tmpTaskBF, true);

            boolean bDifferent = false;

            if (!AppUtils.isEqualNullSafe(tsk.getTitle(), tmpTaskBF.subject)) {
                tsk.setTitle(tmpTaskBF.subject);
                bDifferent = true;
                Logger.log( "Title is different");
            }

            if (!AppUtils.isEqualNullSafe(tsk.getNotes(), tmpTaskBF.body)) {
                tsk.setNotes(tmpTaskBF.body);
                bDifferent = true;
                Logger.log( "Note is different");
            }

            try {
                // Any local status other than olTaskComplete maps to needsAction.
                if (AppUtils.isEqualNullSafe(tmpTaskBF.status, "olTaskComplete")) {
                    if (!AppUtils.isEqualNullSafe(tsk.getStatus(), "completed")) {
                        tsk.setStatus("completed");
                        bDifferent = true;
                        Logger.log( "Status is different, vco is completed");
                    }
                } else {
                    if (!AppUtils.isEqualNullSafe(tsk.getStatus(), "needsAction")) {
                        tsk.setStatus("needsAction");
                        bDifferent = true;
                        Logger.log( "Status is different, vco is wip");
                    }
                }
            } catch (Exception ex) {
                Logger.log( "update status Error:" + ex.getMessage());
            }


            // An out-of-range local due date counts as no due date and clears Google's due date.
            if (AppUtils.isDateOutOfRange(tmpTaskBF.getDueDate())) {
                if (tsk.getDue() != null) {
                    tsk.setDue(null);
                    bDifferent = true;
                    Logger.log( "Due date is different, vco is null");
                }
            } else {

                boolean bSame = true;

                if (tsk.getDue() == null) {
                    bSame = false;
                    Logger.log( "Due date is different, google due is null");
                } else {
                    // Google's due date is cut to a day and formatted as a key, so it compares as
                    // text with the local key; equal days give compareTo 0 and no change.
                    strDateTime = AppUtils.formatDateKey(GoogleTasksSync.parseRfc3339Date(tsk.getDue()));
                    Logger.log( "strGoogleDue:" + strDateTime);
                    Logger.log( "taskEntity.getDueDate():" + tmpTaskBF.getDueDate());
                    if (strDateTime.compareTo(tmpTaskBF.getDueDate()) != 0) {
                        bSame = false;
                        Logger.log( "Due date is different");
                    }
                }

                if (!bSame) {
                    // toGoogleDate2 turns the local key into midnight with a Z suffix, so only the
                    // day is sent.
                    DateTime tdt = new DateTime(GoogleTasksSync.toGoogleDate2(AppUtils.parseDateKey(tmpTaskBF.getDueDate())));
                    Logger.log( "Update Due Date taskEntity.getDueDate():" + tmpTaskBF.getDueDate());
                    Logger.log( "Update Due Date (Rfc3339):" + tdt.toStringRfc3339());
                    tsk.setDue(tdt.toStringRfc3339());
                    bDifferent = true;
                    Logger.log( "Due date is different, updated");
                }

            }

            if (AppUtils.isDateOutOfRange(tmpTaskBF.getDateCompleted())) {
                if (tsk.getCompleted() != null) {
                    tsk.setCompleted(null);
                    bDifferent = true;
                    Logger.log( "Completed date is different, vco is null");
                }
            } else {

                boolean bSame = true;

                if (tsk.getCompleted() == null) {
                    bSame = false;
                    Logger.log( "Completed date is different, google due is null");
                } else {
                    strDateTime = AppUtils.formatDateKey(GoogleTasksSync.parseRfc3339Date(tsk.getCompleted()));
                    Logger.log( "strGoogleCompleted:" + strDateTime);
                    Logger.log( "taskEntity.getDateCompleted():" + tmpTaskBF.getDateCompleted());
                    if (strDateTime.compareTo(tmpTaskBF.getDateCompleted()) != 0) {
                        bSame = false;
                        Logger.log( "Completed date is different");
                    }
                }

                if (!bSame) {
                    DateTime tdt = new DateTime(GoogleTasksSync.toGoogleDate2(AppUtils.parseDateKey(tmpTaskBF.getDateCompleted())));
                    tsk.setCompleted(tdt.toStringRfc3339());
                    bDifferent = true;
                    Logger.log( "Completed date is different, updated");
                }

            }



            if (bDifferent) {
                // lastModified is parsed and rendered by toGoogleDateTime2 for Google's updated
                // field.
                DateTime tdt = new DateTime(GoogleTasksSync.toGoogleDateTime2(AppUtils.parseDate(tmpTaskBF.lastModified)));
                Logger.log( "Update LMT  :" + tmpTaskBF.lastModified);
                Logger.log( "Update LMT (Rfc3339):" + tdt.toStringRfc3339());
                tsk.setUpdated(tdt.toStringRfc3339());
            }

            Logger.log("### task isDifferent:" + bDifferent);
            return bDifferent;
        } catch (Exception ex) {
            Logger.log(( "CreateNewVcoTask Error:" + ex.getMessage()));
        }
        // Reached only after an exception.
        return true;
    }


    /**
     * Overwrites the local task from the Google record where they differ, and saves it. Returns
     * true for a recurring task that changed. It also returns true early, without saving, for a
     * recurring open task whose Google due date is missing or on another day; the caller then
     * pushes the local copy back. Returns false otherwise, including on any exception.
     */
    private static boolean updateVcoTask(TaskDatabase database, GoogleTaskSyncRecord tmpTask, long vco_task_rowid)
    {
        TaskItem tmpTaskBF;

        try {
            Logger.log( "UpdateVcoTask:" + tmpTask.itemName);
            Logger.log( "UpdateVcoTask vco_task_rowid:" + vco_task_rowid);

            tmpTaskBF = new TaskItem();

            database.selectTaskRow("tasks", vco_task_rowid);
            database.readTaskItem(tmpTaskBF, true);
            tmpTaskBF.dumpToLog();

            try {
                // A recurring open task keeps its own due date: when Google's due day differs or
                // is missing, the local row is left untouched. An error in this check is logged,
                // and the normal comparison goes on.
                if (tmpTaskBF.isRecurring() && !tmpTaskBF.isCompleted()) {
                    if (tmpTask.createdTime == null) {
                        Logger.log( "VCO Task has not be changed, since due date is null" );
                        return true;
                    } else {
                        if (AppUtils.formatDateKey(tmpTask.createdTime).compareTo(tmpTaskBF.getDueDate()) != 0) {
                            Logger.log( "VCO Task has not be changed, since due date are different ");
                            return true;
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.log( "Check Due Date Error:" + ex.getMessage());
            }

            boolean bUpdate = false;

            //When there is a difference, always update with Google
            if (!AppUtils.isEqualNullSafe(tmpTaskBF.subject, tmpTask.itemName)) {
                tmpTaskBF.subject = tmpTask.itemName;
                Logger.log( "Title is differnet");
                Logger.log( "vco title:" + tmpTaskBF.subject);
                Logger.log( "google title:" + tmpTask.itemName);
                bUpdate = true;
            }

            if (!AppUtils.isEqualNullSafe(tmpTaskBF.body, tmpTask.note)) {
                tmpTaskBF.body = tmpTask.note;
                Logger.log( "Note is differnet");
                Logger.log( "vco note:" + tmpTaskBF.body);
                Logger.log( "google note:" + tmpTask.note);
                bUpdate = true;
            }

            // A null tmpTask.tag throws here, and the method returns false through the outer
            // catch. A task Google marks completed but gives no completed date gets today as its
            // completed date.
            if (tmpTask.tag.compareTo("completed") == 0) {
                // Both status branches also need tmpTaskBF.status to be non-null; a null there
                // likewise ends in the outer catch.
                if (tmpTaskBF.status.compareTo("olTaskComplete") == 0) {

                } else {
                    tmpTaskBF.status = "olTaskComplete";
                    Logger.log( "Status is differnet, google is completed");
                    String tmpCP = AppUtils.formatDateKey(tmpTask.syncTime == null ? Calendar.getInstance() : tmpTask.syncTime);
                    tmpTaskBF.setDateCompleted(tmpCP);
                    bUpdate = true;
                }
            } else {
                // A Google status other than completed reopens only a locally completed task, as
                // olTaskNotStarted; other local statuses stay as they are.
                if (tmpTaskBF.status.compareTo("olTaskComplete") != 0) {

                } else {
                    tmpTaskBF.status = "olTaskNotStarted";
                    Logger.log( "Status is differnet, google is not completed");
                    bUpdate = true;
                }
            }


            boolean bSame = true;

            // A missing Google due date clears an in-range local due date; an out-of-range local
            // date already counts as none.
            if (tmpTask.createdTime == null) {

                if (AppUtils.isDateOutOfRange(tmpTaskBF.getDueDate())) {
                    //Ok
                } else {
                    bSame = false;
                    tmpTaskBF.setDueDate(null);
                    Logger.log("Due is differnet, google is null");
                }
            } else {
                try {
                    String strDateTime = AppUtils.formatDateKey(tmpTask.createdTime);
                    bSame = AppUtils.isEqualNullSafe(strDateTime, tmpTaskBF.getDueDate());
                    if (!bSame) {
                        tmpTaskBF.setDueDate(strDateTime);
                        Logger.log("Due is differnet.");
                    }
                } catch (Exception ex) {
                    bSame = false;
                    Logger.log("Compare due date Error:" + ex.getMessage());
                }
            }


            // Either a changed field or a changed due date leads to the save below.
            bUpdate = bUpdate || !bSame;

            Logger.log("needUpdate2Google:" + bUpdate);

            if (bUpdate) {
                //Reset status to make them different
                tmpTaskBF.lastModified = null;

                // source and category get the same values that createVcoTask uses.
                tmpTaskBF.source = 2;

                ItemDetails idet = new ItemDetails();
                idet.category = 4;

                // The id returned from saving over vco_task_rowid is only logged.
                long new_rowid = database.saveTaskItem(vco_task_rowid, tmpTaskBF, null, false, idet);
                Logger.log("Task is updated to VCO: " + new_rowid);
            }

            // Non-recurring tasks return false even when saved, so only recurring ones are queued
            // back to Google.
            return tmpTaskBF.isRecurring() && bUpdate;

        } catch (Exception ex) {
            Logger.log(("CreateNewVcoTask Error:" + ex.getMessage()));
        }
        return false;
    }


    /**
     * Date-only counterpart of toGoogleDateTime2: the day formatted in the default time zone,
     * followed by 'T00:00:00.000Z'. A null calendar gives an empty string.
     */
    private static String toGoogleDate2(Calendar dtForm)
    {
        if (dtForm == null)
            return "";

        String strG = new SimpleDateFormat("yyyy-MM-dd").format(dtForm.getTime()) + "T00:00:00.000Z";

        Logger.log( "toGoogleDate(UTC):" + strG);

        return strG;
    }


    /**
     * Records the current time under 'LASTSYNC-ANY-' + account at the end of each account sync,
     * whether or not anything changed.
     */
    private static void setLastSyncAny(TaskDatabase mDb,String account_name)
    {

        String strLocalLMT = AppUtils.formatDateTimeWithSeconds(Calendar.getInstance());

        mDb.setStringValue("LASTSYNC-ANY-" + account_name, "tasks", strLocalLMT);

        Logger.log("SetLastSyncANY strLocalLMT:" + strLocalLMT);
    }


    /**
     * Creates a local task from an unmapped Google record. It copies the title, notes, status,
     * completion day and due day, then stores the record as the sync record for this list and
     * attaches the new task to the list. Returns true on success and false on any exception, such
     * as a null status tag; the steps after the failing one do not run.
     */
    private static boolean createVcoTask(TaskDatabase database, GoogleTaskSyncRecord tmpTask, long list_rowid)
    {
        String tmpCP = "";
        try {
            Logger.log( "CreateNewVcoTask:" + tmpTask.itemName);
            Logger.log( "CreateNewVcoTask gt.id:" + tmpTask.id);

            TaskItem taskEntity = new TaskItem();

            taskEntity.subject = tmpTask.itemName;

            if (tmpTask.modifiedTime != null) {
                taskEntity.lastModified = AppUtils.formatDateTimeNoSeconds(tmpTask.modifiedTime);
            }

            taskEntity.body = tmpTask.note;

            if (tmpTask.tag.compareTo("completed") == 0) {
                taskEntity.status = "olTaskComplete";

                //Use the current date if Google has no completed date
                tmpCP = AppUtils.formatDateKey(tmpTask.syncTime == null ? Calendar.getInstance() : tmpTask.syncTime);
                taskEntity.setDateCompleted(tmpCP);
            } else {
                taskEntity.status = "olTaskNotStarted";
            }


            // Without a Google due date, the new task has no due date.
            if (tmpTask.createdTime != null) {
                taskEntity.setDueDate(AppUtils.formatDateKey(tmpTask.createdTime));
            }

            taskEntity.rowId = -1L;
            taskEntity.lastModified = null;

            taskEntity.sensitivity = "olNormal";
            taskEntity.importance = "olImportanceNormal";

            taskEntity.source = 2;

            ItemDetails idet = new ItemDetails();
            idet.category = 4;

            long new_rowid = database.insertTask(taskEntity, -1L, null, null, idet);

            Logger.log( "New Task Created new_rowid:" + new_rowid);

            // The new row id is stored in the record before updateSyncRecord, so the mapping
            // points at the task just inserted.
            tmpTask.rowid = new_rowid;
            database.updateSyncRecord(tmpTask, list_rowid);

            database.setTaskList(new_rowid, list_rowid);

            return true;

        } catch (Exception ex) {
            Logger.log( "CreateNewVcoTask Error:" + ex.getMessage());
        }
        return false;
    }



    /**
     * Stores the current UTC time plus one second as the push cut-off that getLastVcoLmt reads;
     * 12:00:00 is stored as 12:00:01. On the next run, updateTaskToGoogle skips entries whose
     * dueDate is before it.
     */
    private static void setLastVcoLmt(TaskDatabase mDb,String account_name)
    {


        Calendar tmpCal = AppUtils.parseDate(AppUtils.getUtcTimestamp()); //Write current time to local LMT
        tmpCal.add(Calendar.SECOND,1);
        String strLocalLMT = AppUtils.formatDateTimeWithSeconds(tmpCal);

        mDb.setStringValue("LASTSYNC-VCO-" + account_name, "tasks", strLocalLMT);

        Logger.log("SetLastVCOLMT strLocalLMT (UTC):" + strLocalLMT);
    }

    /**
     * Reads the push cut-off written by setLastVcoLmt. A missing or empty value gives null, and
     * updateTaskToGoogle then falls back to the pull mark.
     */
    private static  Calendar getLastVcoLmt(TaskDatabase mDb,String account_name)
    {
        Calendar dtSync = null;
        String strLocalLMT = mDb.getStringOrDefault("LASTSYNC-VCO-" + account_name, "tasks", "");

        Logger.log( "GetLastVCOLMT lastSyncTime (UTC):" + strLocalLMT);

        if (!AppUtils.isNullOrEmpty(strLocalLMT)) {
            dtSync = AppUtils.parseDate(strLocalLMT);
        } else {
            dtSync = null;
        }

        return dtSync;
    }
}
