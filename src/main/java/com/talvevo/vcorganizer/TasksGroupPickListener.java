package com.talvevo.vcorganizer;

import java.util.ArrayList;

/** Anonymous listener for the target task list popup selection. */
class TasksGroupPickListener implements PopupItemActionListener {

	final TitlesFragmentTasks tasks;
	final ArrayList list;

	TasksGroupPickListener(TitlesFragmentTasks t, ArrayList lst) {
		this.tasks = t;
		this.list = lst;
	}

	@Override
	public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
		try {
			String listName;
			long listRowId;
			// Ids of 0 or below mean the local list, labelled local_tasks. Positive ids index the
			// list from 1.
			if (actionId <= 0) {
				listRowId = actionId;
				listName = tasks.getString(R.string.local_tasks);
			} else {
				listRowId = ((SyncKey) list.get(actionId - 1)).version;
				listName = ((SyncKey) list.get(actionId - 1)).id;
			}
			// taskListRowId stays the shown list; the move sets it once the tasks are moved.
			tasks.showMoveTaskDialog(listRowId, listName);
		} catch (Exception e) {
		}
	}
}
