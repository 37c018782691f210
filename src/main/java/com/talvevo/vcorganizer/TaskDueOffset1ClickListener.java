package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Sets the due date with offset 1 (days; -1 is one month), but only while the task is editable.
 */
class TaskDueOffset1ClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskDueOffset1ClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) VCTaskdetail.callSetDueDateOffset(taskdetail, 1);
    }
}
