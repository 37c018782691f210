package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for right-arrow button. */
class TasksSelectionListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksSelectionListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		try {
			// Turns on row selection in the adapter for the current mode. Failures are ignored.
			if (tasks.isTreeMode())
				tasks.treeAdapter.enableSelectLink(true);
			else
				tasks.listAdapter.setSelectLink(true);
		} catch (Exception e) {

		}
	}
}
