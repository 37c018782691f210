/*
 * Moves every task in the current search result to newListId on a background thread while holding
 * a wake lock. It leaves search through action 31 and walks the data store row by row. It then
 * points the taskpad and its saved category filter at the new list. Finally it sends action 33
 * with UPDATE_TASKLIST, which refreshes the shown name and reloads the list.
 */
package com.talvevo.vcorganizer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

class TaskpadMoveTasksThread extends Thread {

	final VCTaskpad taskpad;
	Handler handler;
	long newListId;

	TaskpadMoveTasksThread(VCTaskpad taskpad, Handler handler, long newListId) {
		super();
		this.taskpad = taskpad;
		this.handler = handler;
		this.newListId = newListId;
	}

	public void run() {
		PowerManager.WakeLock wakeLock = null;
		try {
			wakeLock = ((PowerManager) taskpad.getSystemService(Context.POWER_SERVICE)).newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "My ClearDone");

			AppUtils.acquireWakeLock(wakeLock);

		} catch (Exception err) {
			Logger.log("Cannot Lock the Screen:" + err.getMessage());
		}

		Message msg = handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("action", 31);
		msg.setData(b);
		handler.sendMessage(msg);

		try {
			// The loop walks the rows the store holds after this query, reading columns of the
			// current row until isAfterLast.
			taskpad.executeSearchQuery();
			Logger.log("MoveTasksToList new_listid:" + newListId);
			Logger.log("MoveTasksToList Count:" + taskpad.dataStore.countTasks());

			while (!taskpad.dataStore.isAfterLast()) {
				String itemTitle = taskpad.dataStore.getColumnString("title");
				long old_listId = taskpad.dataStore.getColumnLong("tasklist_row_id");
				long taskId = taskpad.dataStore.getColumnLong("_id");
				Logger.log("Moving task (old_listid): (" + old_listId + ") " + itemTitle);

				// Tasks already in the target list are skipped. setTaskList runs only when
				// moveTask returns true, so a failed move leaves the task's list id unchanged.
				boolean notSameRowID = (old_listId != newListId);
				if (notSameRowID) {
					if (taskpad.dataStore.moveTask(taskId, old_listId, newListId)) {
						taskpad.dataStore.setTaskList(taskId, newListId);
						Logger.log("Task is moved to new task list.");
					}
				}

				taskpad.dataStore.moveToNext();
			}

			// Account and list names are set to null, since only the target row id is passed in.
			taskpad.taskListRowId = newListId;
			taskpad.accountName = null;
			taskpad.taskListName = null;

			taskpad.categoryFilter = FilterStorage.updateListId(taskpad.categoryFilter, taskpad.taskListRowId);
			AppSettings.setCategoryFilter(taskpad.dataStore, "tasks", taskpad.categoryFilter);

		} catch (Exception err) {
			Logger.log("MoveTasksThread Error:" + err.getMessage());
		}

		// Update task list
		Message msg2 = handler.obtainMessage();
		Bundle b2 = new Bundle();
		b2.putBoolean("UPDATE_TASKLIST", true);
		b2.putInt("action", 33);
		msg2.setData(b2);
		handler.sendMessage(msg2);

		AppUtils.releaseWakeLock(wakeLock);
	}

}
