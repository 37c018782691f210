/*
 * Saves the task on every click. Unlike the date and importance handlers, it makes no editable
 * check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskDetailSaveClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskDetailSaveClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.saveTask();
    }
}
