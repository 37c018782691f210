package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens the comments (chat messages) of the task.
 */
class CommentClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    CommentClickListener(VCTaskdetail taskdetail) {
        this.taskdetail = taskdetail;
    }

    @Override
    public void onClick(View v) {
        taskdetail.showItemMessages();
    }
}
