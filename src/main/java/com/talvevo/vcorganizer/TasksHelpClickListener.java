/*
 * Opens the help page from the tasks screen's activity when the help icon is tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for help icon. */
class TasksHelpClickListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksHelpClickListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		AppUtils.openHelpPage(tasks.getActivity());
	}
}
