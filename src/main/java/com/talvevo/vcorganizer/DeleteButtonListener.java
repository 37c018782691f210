package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Asks to delete the selected tasks, in the adapter of the current mode.
 */
class DeleteButtonListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	DeleteButtonListener(TitlesFragmentTasks tasks) {
		this.tasks = tasks;
	}

	@Override
	public void onClick(View v) {
		try {
			if (tasks.isTreeMode())
				tasks.treeAdapter.confirmDelete();
			else
				tasks.listAdapter.confirmDelete();
		} catch (Exception e) {
		}
	}
}
