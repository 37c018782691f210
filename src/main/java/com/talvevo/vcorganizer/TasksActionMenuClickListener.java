/*
 * Opens the action menu that fits the current view: the tree adapter's multi-select menu in tree
 * mode, or the list adapter's action menu otherwise. Any exception, such as one from a missing
 * adapter, is swallowed.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TasksActionMenuClickListener implements android.view.View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TasksActionMenuClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        try {
            if (tasks.isTreeMode())
                tasks.treeAdapter.showMultiSelectMenu();
            else
                tasks.listAdapter.showActionMenu();
        } catch (Exception exception) {
        }
    }
}
