package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the view options (row size, completed, photos) of the tasks list.
 */
class FontSizeButtonListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	FontSizeButtonListener(TitlesFragmentTasks tasks) {
		this.tasks = tasks;
	}

	@Override
	public void onClick(View v) {
		tasks.showViewOptions();
	}
}
