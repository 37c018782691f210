package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Click handler that shows the list menu of the owning tasks fragment.
 */
class TasksReloadClickListener implements android.view.View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TasksReloadClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        tasks.showListMenu();
    }
}
