package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to editRecurrence on the task detail screen.
 */
class ShowPanelClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ShowPanelClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.editRecurrence();
    }
}
