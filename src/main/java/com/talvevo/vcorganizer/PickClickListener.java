/*
 * Opens the due date picker on click while the task detail is editable; otherwise the click does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class PickClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    PickClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.pickDueDate();
    }
}
