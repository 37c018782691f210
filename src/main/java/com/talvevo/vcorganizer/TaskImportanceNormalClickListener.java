/*
 * Sets the task's importance to olImportanceNormal on click while the task detail is editable;
 * otherwise nothing changes.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskImportanceNormalClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskImportanceNormalClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.setImportance("olImportanceNormal");
    }
}
