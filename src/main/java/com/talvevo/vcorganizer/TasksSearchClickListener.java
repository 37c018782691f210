package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that toggles the view mode. */
class TasksSearchClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksSearchClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		// A click only toggles the view mode. No search starts here.
		tasks.toggleViewMode();
	}
}
