package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for move toolbar button. */
class TasksMoveClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksMoveClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		try {
			// Opens the list picker; the list chosen there receives the tasks shown. Exceptions
			// are ignored.
			tasks.showSelectListMenu();
		} catch (Exception e) {
		}
	}
}
