/*
 * Moves every task in the fragment's loaded task set into one target list on a worker thread. It
 * then switches the fragment to that list and saves the updated category filter. The handler gets
 * action 31 at the start, and action 33 at the end with both rebuild and UPDATE_TASKLIST set. The
 * final message is sent even when the move throws.
 */
package com.talvevo.vcorganizer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class MoveTasksThread extends Thread {
    final TitlesFragmentTasks tasks;
    Handler handler;
    long listId;
    
    MoveTasksThread(TitlesFragmentTasks tasks1, Handler handler1, long listid) {
        super();
        tasks = tasks1;
        handler = handler1;
        this.listId = listid;
    }

    @Override
    public void run() {
        Message message = handler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("action", 31);
        message.setData(bundle);
        handler.sendMessage(message);
        try {
            // loadTasks refills tasks.taskStore, which the loop below then walks like a cursor
            // with isAfterLast and moveToNext.
            tasks.loadTasks();
            Logger.log((new StringBuilder()).append("MoveTasksToList new_listid:").append(listId).toString());
            Logger.log((new StringBuilder()).append("MoveTasksToList Count:").append(tasks.taskStore.getCount()).toString());
            for (; !tasks.taskStore.isAfterLast(); tasks.taskStore.moveToNext()) {
                String s = tasks.taskStore.getString("title");
                long l = tasks.taskStore.getLong("tasklist_row_id");
                long l1 = tasks.taskStore.getLong("_id");
                Logger.log((new StringBuilder()).append("Moving task (old_listid): (").append(l).append(") ").append(s).toString());
                // Tasks already in the target list are skipped, and the stored list id changes
                // only when moveTask reports success. For example, a task in list 3 bound for list
                // 7 keeps 3 if moveTask returns false.
                if (l != listId && tasks.taskStore.moveTask(l1, l, listId)) {
                    tasks.taskStore.setTaskListId(l1, listId);
                    Logger.log("Task is moved to new task list.");
                }
            }

            tasks.taskListRowId = listId;
            // The account and list name are cleared, and the filter text gets the new list id
            // before it is saved under the "tasks" key.
            tasks.accountName = null;
            tasks.taskListName = null;
            tasks.filterText = FilterStorage.updateListId(tasks.filterText, tasks.taskListRowId);
            AppSettings.setCategoryFilter(tasks.taskStore, "tasks", tasks.filterText);
        } catch (Exception exception) {
            Logger.log((new StringBuilder()).append("MoveTasksThread Error:").append(exception.getMessage()).toString());
        }
        Message message1 = handler.obtainMessage();
        Bundle bundle1 = new Bundle();
        bundle1.putBoolean("rebuild", true);
        bundle1.putBoolean("UPDATE_TASKLIST", true);
        bundle1.putInt("action", 33);
        message1.setData(bundle1);
        handler.sendMessage(message1);
    }
}
