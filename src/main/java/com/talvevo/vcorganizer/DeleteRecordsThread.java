/*
 * Deletes records on a background thread for the parent SyncGroupList, under a screen wake lock.
 * The handler gets a status message first, then the data store deletion runs, then come a reset
 * and a completion message titled for a group or a folder. Last comes "action" 1, which
 * SyncGroupProgressHandler answers by refreshing the list.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

/**
 * Clears all the records from this folder or the folders in this group.
 */
class DeleteRecordsThread extends Thread {

    final SyncGroupList list;
    Handler handler;

    DeleteRecordsThread(SyncGroupList parent, Handler h) {
        super();
        list = parent;
        handler = h;
    }

    @Override
    public void run() {
        PowerManager.WakeLock wl = null;

        try {
            PowerManager powerManager = (PowerManager) list.getSystemService(list.POWER_SERVICE);
            wl = powerManager.newWakeLock(
                    (PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), "My Tag");
            AppUtils.acquireWakeLock(wl);
        } catch (Exception e) {
            Logger.log("Cannot Lock the Screen:" + e.getMessage());
        }
        
        StatusMessenger.sendStatusMessage(handler, "Deleting records, please wait ....");
        // tableName, groupRowId and inGroup are read from the list when the thread runs, so they
        // must be set before start.
        list.dataStore.deleteRecords(handler, list.tableName, list.groupRowId, list.inGroup);
        
        StatusMessenger.sendStatusReset(handler);
        StatusMessenger.sendTitledMessage(handler, list.inGroup ? list.getString(R.string.title_delete_in_group) : list.getString(R.string.title_delete_in_folder), list.getString(R.string.task_status_completed));

        Message msg = handler.obtainMessage();
        Bundle b = new Bundle();
        b.putInt("action", 1);
        msg.setData(b);
        handler.sendMessage(msg);

        AppUtils.releaseWakeLock(wl);
    }

}
