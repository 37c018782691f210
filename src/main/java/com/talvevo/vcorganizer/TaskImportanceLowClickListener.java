/*
 * Sets the task's importance to olImportanceLow on click while the task detail is editable;
 * otherwise nothing changes.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskImportanceLowClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskImportanceLowClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.setImportance("olImportanceLow");
    }
}
