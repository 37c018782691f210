package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to editRecurrence on the task detail screen.
 */
class TaskRecurrenceClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskRecurrenceClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.editRecurrence();
    }
}
