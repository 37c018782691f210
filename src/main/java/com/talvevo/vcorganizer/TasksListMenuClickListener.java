/*
 * Click handler that shows the list menu of the tasks fragment; the clicked view is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TasksListMenuClickListener implements android.view.View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TasksListMenuClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        tasks.showListMenu();
    }
}
