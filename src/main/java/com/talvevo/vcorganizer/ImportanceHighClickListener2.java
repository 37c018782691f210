package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Sets importance to "olImportanceHigh", but only while the task is editable.
 */
class ImportanceHighClickListener2 implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ImportanceHighClickListener2(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.setImportance("olImportanceHigh");
    }
}
