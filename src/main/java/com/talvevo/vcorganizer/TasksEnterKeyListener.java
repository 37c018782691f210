/*
 * Consumes Enter in the tasks search field and schedules a search with true on key down only.
 * Other keys return false and pass on to the field.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;

/** Anonymous listener for Enter key in search field. */
class TasksEnterKeyListener implements View.OnKeyListener {

	final TitlesFragmentTasks tasks;

	TasksEnterKeyListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				tasks.scheduleSearch(true);
			return true;
		}
		return false;
	}
}
