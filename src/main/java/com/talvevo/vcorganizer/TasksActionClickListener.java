package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that opens the filter action. */
class TasksActionClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksActionClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		// A click only opens the filter action. The view is unused.
		tasks.openFilterAction();
	}
}
