package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to refreshSharedItem on the task detail screen.
 */
class BackClickListener3 implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    BackClickListener3(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.refreshSharedItem();
    }
}
