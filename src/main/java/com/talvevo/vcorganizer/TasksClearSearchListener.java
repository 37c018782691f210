/*
 * Leaves search mode. If the search field still holds text, it empties the field and schedules the
 * filter again; an already empty field causes no refilter.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/** Anonymous listener for search-mode close button. */
class TasksClearSearchListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	TasksClearSearchListener(TitlesFragmentTasks t) {
		this.tasks = t;
	}

	@Override
	public void onClick(View v) {
		tasks.setSearchMode(false, false);
		try {
			if ("".compareTo(tasks.searchField.getText().toString()) != 0) {
				tasks.searchField.setText("");
				tasks.scheduleFilter();
			}
		} catch (Exception e) {
		}
	}
}
