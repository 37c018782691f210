package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Sets the start date with offset 1 (days; -1 is one month), but only while the task is editable.
 */
class TaskStartOffset1ClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskStartOffset1ClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) VCTaskdetail.callSetStartDateOffset(taskdetail, 1);
    }
}
