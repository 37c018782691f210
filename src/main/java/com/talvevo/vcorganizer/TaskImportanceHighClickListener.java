/*
 * Sets the task's importance to olImportanceHigh on click while the task detail is editable;
 * otherwise nothing changes.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskImportanceHighClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskImportanceHighClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.setImportance("olImportanceHigh");
    }
}
