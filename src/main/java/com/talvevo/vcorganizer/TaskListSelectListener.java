/*
 * Handles a choice from the task list popup for a taskpad or for a calendar, depending on which
 * constructor was used. The calendar just selects the list, while the taskpad asks before moving
 * tasks to it.
 */
package com.talvevo.vcorganizer;

import java.util.ArrayList;

class TaskListSelectListener implements PopupItemActionListener {

	final VCTaskpad taskpad;
	final VCCalendar calendar;
	final ArrayList lists;

	TaskListSelectListener(VCTaskpad taskpad, ArrayList lists) {
		this.taskpad = taskpad;
		this.calendar = null;
		this.lists = lists;
	}

	TaskListSelectListener(VCCalendar calendar, ArrayList lists) {
		this.taskpad = null;
		this.calendar = calendar;
		this.lists = lists;
	}

	@Override
	public void onItemAction(RecordingQuickAction source, int position, int actionId) {
		String taskListName;

		try {
			// The calendar's menu: 0 all tasks, -1 local tasks, and a positive id the 1-based list.
			if (calendar != null) {
				calendar.selectTaskList(actionId <= 0 ? actionId : ((SyncKey) lists.get(actionId - 1)).version);
				return;
			}
			long listRowId;
			// For the taskpad, both 0 and -1 pass through as the row id under the local tasks
			// label. A positive id takes the row id and the id of the 1-based list.
			if (actionId <= 0) {
				listRowId = actionId;
				taskListName = taskpad.getString(R.string.local_tasks);

			} else {
				listRowId = ((SyncKey) lists.get(actionId - 1)).version;
				taskListName = ((SyncKey) lists.get(actionId - 1)).id;
			}

			taskpad.confirmMoveTasks(listRowId, taskListName);

		} catch (Exception err) {
		}

	}
}
