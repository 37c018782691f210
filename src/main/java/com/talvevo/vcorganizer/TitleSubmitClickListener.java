/*
 * Click handler that adds a task through the fragment's addTask, the same call the Enter key
 * listener makes.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TitleSubmitClickListener implements View.OnClickListener {
    final TitlesFragmentTasks tasks;
    
    TitleSubmitClickListener(TitlesFragmentTasks tasks1) {
        super();
        tasks = tasks1;
    }

    @Override
    public void onClick(View view) {
        tasks.addTask();
    }
}
