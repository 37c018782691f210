package com.talvevo.vcorganizer;

/** Anonymous Runnable that gives focus to the quick add field. */
class TasksFocusRunnable implements Runnable {

	final TitlesFragmentTasks tasks;

	TasksFocusRunnable(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void run() {
		try {
			// Focus first, then update the hint with null. Errors are only logged.
			tasks.quickAddField.requestFocus();
			tasks.updateTitleHint(null);
		} catch (Exception e) {
			Logger.log("tv_task_title Get Foucs Error:" + e.getMessage());
		}
	}
}
