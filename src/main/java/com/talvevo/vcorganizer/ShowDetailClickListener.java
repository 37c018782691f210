package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to showListMenu on the task detail screen.
 */
class ShowDetailClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ShowDetailClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showListMenu();
    }
}
