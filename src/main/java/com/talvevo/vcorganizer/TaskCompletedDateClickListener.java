/*
 * Click handler that opens the completed-date picker, but only while the task detail screen is
 * editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskCompletedDateClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskCompletedDateClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.pickCompletedDate();
    }
}
