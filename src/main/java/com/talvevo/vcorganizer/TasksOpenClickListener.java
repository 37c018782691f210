package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener that opens the sort action. */
class TasksOpenClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksOpenClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		// A click only opens the sort action. The view is unused.
		tasks.openSortAction();
	}
}
