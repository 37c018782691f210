package com.talvevo.vcorganizer;

import android.util.Log;
import android.view.View;

/**
 * Opens the category picker for the selected tasks, in the adapter of the current mode.
 */
class CategorizeButtonListener implements View.OnClickListener {

	final TitlesFragmentTasks tasks;

	CategorizeButtonListener(TitlesFragmentTasks tasks) {
		this.tasks = tasks;
	}

	@Override
	public void onClick(View v) {
		try {
			if (tasks.isTreeMode())
				tasks.treeAdapter.showCategoryPicker();
			else
				tasks.listAdapter.selectCategories();
		} catch (Exception e) {
			Log.e("CategorizeButtonListener", "Could not open the category picker", e);
		}
	}
}
