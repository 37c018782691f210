package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to showListMenu on the task detail screen.
 */
class TaskListMenuClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskListMenuClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showListMenu();
    }
}
