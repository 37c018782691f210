/*
 * Opens the start date picker on click while the task detail is editable; otherwise the click does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ShowChooserClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ShowChooserClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.pickStartDate();
    }
}
