/*
 * Shows the attachment menu through AttachmentUtils, anchored at the clicked view, with no
 * editable check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ViewHelperClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ViewHelperClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        AttachmentUtils.showAttachmentMenu(taskdetail, v);
    }
}
