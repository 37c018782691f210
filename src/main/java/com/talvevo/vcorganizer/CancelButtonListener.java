package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Cancel: closes the task action screen, or leaves multi-select in the tablet task list.
 */
class CancelButtonListener implements View.OnClickListener {
    final TaskAction action;
    final TitlesFragmentTasks tasks;

    CancelButtonListener(TaskAction action) {
        this.action = action;
        this.tasks = null;
    }

    CancelButtonListener(TitlesFragmentTasks tasks) {
        this.action = null;
        this.tasks = tasks;
    }

    @Override
    public void onClick(View v) {
        if (action != null) {
            action.finish();
        } else if (tasks.listAdapter != null) {
            tasks.listAdapter.exitMultiSelect(true);
        }
    }
}
