package com.talvevo.vcorganizer;

import java.util.ArrayList;

class TaskListSelectListener implements ItemActionListener4 {

	final VCTaskpad taskpad;
	final ArrayList lists;

	TaskListSelectListener(VCTaskpad taskpad, ArrayList lists) {
		this.taskpad = taskpad;
		this.lists = lists;
	}

	@Override
	public void onItemAction(RecordingQuickAction source, int position, int actionId) {
		String taskListName;

		try {
			// An actionId of 0 or below is used as the row id itself, under the local list name. A
			// positive id is a 1-based index, so 1 reads lists.get(0).
			if (actionId <= 0) {
				taskpad.taskListRowId = actionId;
				taskListName = taskpad.getString(R.string.local_tasks);

			} else {
				taskpad.taskListRowId = ((SyncKey) lists.get(actionId - 1)).version;
				taskListName = ((SyncKey) lists.get(actionId - 1)).id;
			}

			taskpad.confirmMoveTasks(taskpad.taskListRowId, taskListName);

		} catch (Exception err) {
		}

	}
}
