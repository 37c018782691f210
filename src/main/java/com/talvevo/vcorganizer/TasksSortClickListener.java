package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for refresh toolbar button. */
class TasksSortClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksSortClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		// A click only refreshes the tasks. No sorting happens here.
		tasks.refreshTasks();
	}
}
