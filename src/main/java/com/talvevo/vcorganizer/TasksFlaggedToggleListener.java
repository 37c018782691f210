/*
 * Flips the flagged filter on the tasks fragment, then reloads the tasks so the list shows the new
 * filter.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for flagged filter toggle button. */
class TasksFlaggedToggleListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksFlaggedToggleListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		tasks.setFlagged(!tasks.flaggedSelected);
		tasks.startTaskLoad(true);
	}
}
