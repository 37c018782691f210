package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the reminder-date picker, but only while the task is editable.
 */
class ShowRepeatClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ShowRepeatClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.pickReminderDate();
    }
}
