/*
 * Click handler that asks the tasks fragment to refresh its tasks via refreshTasks; the view is
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for refresh toolbar button. */
class TasksRefreshClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksRefreshClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		tasks.refreshTasks();
	}
}
