/*
 * Opens the AttachmentUtils attachment menu for the task's activity, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentTaskShareClickListener implements View.OnClickListener {
    final ContentTask task;

    ContentTaskShareClickListener(ContentTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        AttachmentUtils.showAttachmentMenu(task.getActivity(), v);
    }
}
