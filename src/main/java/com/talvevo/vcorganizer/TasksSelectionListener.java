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
			// Selects the next row in the adapter for the current mode. Failures are ignored.
			if (tasks.isTreeMode())
				tasks.treeAdapter.selectNext();
			else
				tasks.listAdapter.selectNext();
		} catch (Exception e) {

		}
	}
}
