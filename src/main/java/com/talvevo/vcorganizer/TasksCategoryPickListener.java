/*
 * Switches the shown task list after a popup pick, saves the list id into the stored tasks filter,
 * refreshes the list name and reloads tasks.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

/** Anonymous listener for task list popup selection. */
class TasksCategoryPickListener implements PopupItemActionListener {

	final TitlesFragmentTasks tasks;
	final ArrayList list;

	TasksCategoryPickListener(TitlesFragmentTasks t, ArrayList lst) {
		this.tasks = t;
		this.list = lst;
	}

	@Override
	public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
		try {
			// An action id of zero or below is used directly as the row id and leaves the account
			// and list name as they were. A positive id n reads entry n-1; for example, id 3 reads
			// the third SyncKey.
			if (actionId <= 0) {
				tasks.taskListRowId = actionId;
			} else {
				tasks.taskListRowId = ((SyncKey) list.get(actionId - 1)).version;
				tasks.accountName = ((SyncKey) list.get(actionId - 1)).name;
				tasks.taskListName = ((SyncKey) list.get(actionId - 1)).id;
			}
			tasks.filterText = FilterStorage.updateListId(tasks.filterText, tasks.taskListRowId);
			AppSettings.setCategoryFilter(tasks.taskStore, "tasks", tasks.filterText);
			tasks.updateListName();
			tasks.startTaskLoad(true);
		} catch (Exception e) {
		}
	}
}
