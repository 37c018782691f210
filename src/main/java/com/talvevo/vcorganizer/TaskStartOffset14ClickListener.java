package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Sets the start date with offset 14 (days; -1 is one month), but only while the task is editable.
 */
class TaskStartOffset14ClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskStartOffset14ClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) VCTaskdetail.callSetStartDateOffset(taskdetail, 14);
    }
}
