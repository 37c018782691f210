/*
 * Flips the starred filter on the tasks fragment, then reloads the tasks so the list shows the new
 * filter.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for starred filter toggle button. */
class TasksStarredToggleListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksStarredToggleListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		tasks.setStarred(!tasks.starredSelected);
		tasks.startTaskLoad(true);
	}
}
