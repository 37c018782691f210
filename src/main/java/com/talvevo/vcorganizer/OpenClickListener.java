/*
 * Shows the status dialog on click while the task detail is editable; otherwise the click does
 * nothing.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class OpenClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    OpenClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showStatusDialog();
    }
}
