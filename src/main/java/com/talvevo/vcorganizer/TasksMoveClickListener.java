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
			// Moves the selection in the adapter for the current mode. Exceptions are ignored.
			if (tasks.isTreeMode())
				tasks.treeAdapter.moveSelected();
			else
				tasks.listAdapter.moveSelected();
		} catch (Exception e) {
		}
	}
}
