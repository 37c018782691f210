package com.talvevo.vcorganizer;

/**
 * When the recorder menu closes, the attachment list is shown again with its newest entry.
 */
class AttachmentMenuDismissListener implements CompletionCallback {
    final VCTaskdetail taskdetail;

    AttachmentMenuDismissListener(VCTaskdetail taskdetail) {
        this.taskdetail = taskdetail;
    }

    @Override
    public void onComplete() {
        VCTaskdetail.callRefreshAttachmentList(taskdetail, true);
    }
}
