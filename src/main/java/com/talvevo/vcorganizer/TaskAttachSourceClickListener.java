package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping opens the recorder menu anchored to the tapped view.
 */
class TaskAttachSourceClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskAttachSourceClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        VCTaskdetail.callShowAttachmentSourceMenu(taskdetail, v);
    }
}
