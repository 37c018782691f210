/*
 * Click handler that opens the reminder-date picker, but only while the task detail screen is
 * editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskReminderDateClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskReminderDateClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.pickReminderDate();
    }
}
