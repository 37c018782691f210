/*
 * Switches the taskpad to the list picked in a popup, writes that list id into the saved category
 * filter, updates the shown name and reloads tasks.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class TaskListChangeListener implements PopupItemActionListener {

	final VCTaskpad taskpad;
	final ArrayList lists;

	TaskListChangeListener(VCTaskpad taskpad, ArrayList lists) {
		this.taskpad = taskpad;
		this.lists = lists;
	}

	@Override
	public void onItemAction(RecordingQuickAction source, int position, int actionId) {

		try {
			// An id of 0 or less is stored directly as the row id and leaves the account and list
			// names unchanged. A positive id n selects element n-1, so id 1 picks the first list.
			if (actionId <= 0) {
				taskpad.taskListRowId = actionId;

			} else {
				taskpad.taskListRowId = ((SyncKey) lists.get(actionId - 1)).version;
				taskpad.accountName = ((SyncKey) lists.get(actionId - 1)).name;
				taskpad.taskListName = ((SyncKey) lists.get(actionId - 1)).id;
			}

			taskpad.categoryFilter = FilterStorage.updateListId(taskpad.categoryFilter, taskpad.taskListRowId);
			AppSettings.setCategoryFilter(taskpad.dataStore, "tasks", taskpad.categoryFilter);
			taskpad.displayListName();

			taskpad.startLoadTask(true);

		} catch (Exception err) {
		}

	}
}
