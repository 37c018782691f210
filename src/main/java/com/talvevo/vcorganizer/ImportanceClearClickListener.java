/*
 * Clears the task's importance by passing an empty string to setImportance, only while the task
 * detail is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ImportanceClearClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ImportanceClearClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.setImportance("");
    }
}
