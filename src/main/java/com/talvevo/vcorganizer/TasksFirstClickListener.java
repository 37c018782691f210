/*
 * Click handler that opens the fragment's dialog for syncing with Google and does no checks of its
 * own.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TasksFirstClickListener implements android.view.View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TasksFirstClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        tasks.showSyncGoogleDialog();
    }
}
