/*
 * Click handler that switches the fragment's quick-add mode through toggleQuickAddMode and keeps
 * no state of its own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TasksSecondClickListener implements android.view.View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TasksSecondClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        tasks.toggleQuickAddMode();
    }
}
