/*
 * Save button handler that saves the task being shown on the task detail screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskSaveClickListener implements View.OnClickListener {
    final VCTaskdetail taskDetail;

    TaskSaveClickListener(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onClick(View v) {
        // Save
        taskDetail.saveTask();
    }
}
