package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping switches the task detail screen into edit mode.
 */
class TaskdetailEditClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskdetailEditClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.setEditMode(true);
    }
}
