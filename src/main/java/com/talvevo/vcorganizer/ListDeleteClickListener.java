/*
 * On confirmation, deletes the taskpad's current task list, picks a neighbouring list to show next
 * and reloads tasks.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

import java.util.ArrayList;

class ListDeleteClickListener implements DialogInterface.OnClickListener {

	final VCTaskpad taskpad;

	ListDeleteClickListener(VCTaskpad taskpad) {
		this.taskpad = taskpad;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which != DialogInterface.BUTTON_POSITIVE)
			return;

		// The neighbour comes from the lists loaded before the delete: the next list if the
		// current one is first, otherwise the previous one. Example: lists with versions 5, 8, 9
		// and current 8 pick index 0 (version 5); current 5 picks index 1 (version 8).
		int selectedIndex = -1;
		ArrayList<SyncKey> lists = new ArrayList<SyncKey>();
		taskpad.dataStore.loadTaskLists(lists, null, false);

		if (lists.size() > 1) {
			for (int i = 0; i < lists.size(); i++) {
				SyncKey list = lists.get(i);
				if (list.version == taskpad.taskListRowId) {
					if (i == 0) {
						selectedIndex = i + 1;

					} else {
						selectedIndex = i - 1;
					}
					break;
				}
			}
		}

		taskpad.dataStore.deleteTaskList(taskpad.taskListRowId);
		// With at most one list, or when the current id is not among them, the selection falls
		// back to row id 0 with no account or list name.
		if (selectedIndex == -1) {
			taskpad.taskListRowId = 0;
			taskpad.accountName = null;
			taskpad.taskListName = null;

		} else {
			taskpad.taskListRowId = lists.get(selectedIndex).version;
			taskpad.accountName = lists.get(selectedIndex).name;
			taskpad.taskListName = lists.get(selectedIndex).id;
		}

		taskpad.startLoadTask(true);
	}
}
