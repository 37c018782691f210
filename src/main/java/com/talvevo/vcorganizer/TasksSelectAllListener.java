/*
 * Selects every row in the adapter now in use: the tree adapter in tree mode, otherwise the flat
 * list adapter. Failures are ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for select-all action button. */
class TasksSelectAllListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksSelectAllListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		try {
			if (tasks.isTreeMode())
				tasks.treeAdapter.selectAllRows();
			else
				tasks.listAdapter.selectAll();
		} catch (Exception e) {
		}
	}
}
