/*
 * When search mode is already 1, a tap schedules a search; in any other mode it switches search
 * mode on.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for search/view toggle action button. */
class TasksSearchToggleListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksSearchToggleListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		if (tasks.searchMode == 1)
			tasks.scheduleSearch(true);
		else
			tasks.setSearchMode(true, true);
	}
}
