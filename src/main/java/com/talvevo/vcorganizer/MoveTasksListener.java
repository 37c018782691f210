package com.talvevo.vcorganizer;

import android.content.DialogInterface;

/**
 * Answers the move-tasks question: yes moves the listed tasks into the chosen list.
 */
class MoveTasksListener implements DialogInterface.OnClickListener {

	final TitlesFragmentTasks tasks;
	final long toRowId;

	MoveTasksListener(TitlesFragmentTasks tasks, long toRowId) {
		this.tasks = tasks;
		this.toRowId = toRowId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			tasks.startMoveTasks(toRowId);
		}
	}
}
