/*
 * Reloads sharing details on the task detail screen when a "refresh" broadcast concerns the task
 * shown there. A broadcast matches either by item guid or by item type 3 with the task's rowId. A
 * missing guid is first looked up from the "tasks" table. On a match the task is marked externally
 * modified, its share fields are reloaded from the database, the friend list is refreshed and the
 * screen switches to view 1.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talvevo.vcorganizer.messaging.ChatSettings;

class TaskRefreshReceiver extends BroadcastReceiver {
    final VCTaskdetail taskDetail;

    TaskRefreshReceiver(VCTaskdetail taskDetail) {
        super();
        this.taskDetail = taskDetail;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Logger.log("VCTaskDetail BroadcastReceiver messageReceiver :" + action);

        try {
            String tmpGuid = intent.getStringExtra("guid");
            // -2 is the value used when an extra is absent. With a missing rowid, only a guid
            // match can select this task.
            long rowId = intent.getLongExtra("rowid", -2);
            int itemType = intent.getIntExtra("itemtype", -2);

            Logger.log("VCTaskDetail BroadcastReceiver tmpGuid :" + tmpGuid);
            Logger.log("VCTaskDetail BroadcastReceiver rowid :" + rowId);
            Logger.log("VCTaskDetail BroadcastReceiver itemtype :" + itemType);

            // Fix the item guid

            if (AppUtils.isNullOrEmpty(taskDetail.taskItem.guid)) {
                // Runs on every broadcast until a guid is found, so later guid-only broadcasts can
                // match.
                taskDetail.taskItem.guid = taskDetail.database
                        .getColumnValue("tasks",
                                taskDetail.taskItem.rowId,
                                "item_guid");

                Logger.log("item guid :" + taskDetail.taskItem.guid);

            }

            // The second test accepts rowid-only broadcasts such as DraftStore's draft-saved
            // intent, whose item type must be 3.
            if (action.compareTo("refresh") == 0
                    && (AppUtils.isEqualNullSafe(taskDetail.taskItem.guid,
                    tmpGuid) || (itemType == 3 && rowId == taskDetail.taskItem.rowId))) {

                taskDetail.externallyModified = true;

                // Reload taskItem and refresh the screen.
                TaskItem item = taskDetail.database.loadTask(
                        taskDetail.taskItem.rowId, false);

                // The owner is set to the current chat account name, not the value loaded from the
                // database. Only the other three share fields come from the reloaded item.
                taskDetail.taskItem.shareOwner = ChatSettings.getInstance(taskDetail).getAccountName();
                taskDetail.taskItem.shareMode = item.shareMode;
                taskDetail.taskItem.shareReadWrite = item.shareReadWrite;
                taskDetail.taskItem.shareWith = item.shareWith;

                VCTaskdetail.callRefreshFriends(taskDetail, true);

                // Runs after the friend refresh, so the switched view shows the updated sharing
                // state.
                VCTaskdetail.callSwitchView(taskDetail, 1);

            }
        } catch (Exception e) {
            Logger.log("BroadcastReceiver Error: " + e.getMessage());
        }

    }
}
