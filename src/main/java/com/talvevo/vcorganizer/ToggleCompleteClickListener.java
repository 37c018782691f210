package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to showDraftMessage(true) on the task detail screen.
 */
class ToggleCompleteClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ToggleCompleteClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showDraftMessage(true);
    }
}
