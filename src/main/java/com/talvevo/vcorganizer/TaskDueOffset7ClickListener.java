package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Sets the due date with offset 7 (days; -1 is one month), but only while the task is editable.
 */
class TaskDueOffset7ClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskDueOffset7ClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) VCTaskdetail.callSetDueDateOffset(taskdetail, 7);
    }
}
