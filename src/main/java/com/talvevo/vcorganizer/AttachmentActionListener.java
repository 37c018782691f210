/*
 * Carries out the chosen menu action for one attachment of a task screen, using that screen's
 * attachment manager, database and row id. Any exception from an action is caught and logged, so
 * the menu never throws.
 */
package com.talvevo.vcorganizer;

/**
 * Menu of one attachment: 1 deletes it after confirmation, 2 makes it the default (first) file,
 * 3 shares it.
 */
class AttachmentActionListener implements PopupItemActionListener {
    final VCTaskdetail taskdetail;
    final AttachEntity file;
    final int position;

    AttachmentActionListener(VCTaskdetail taskdetail, AttachEntity file, int position) {
        this.taskdetail = taskdetail;
        this.file = file;
        this.position = position;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
        try {
            if (actionId == 1) {
                VCTaskdetail.callConfirmDeleteAttachment(taskdetail, position, file);
            } else if (actionId == 2) {
                // The order matters: the new default is set in memory, then saved under the task's
                // row, then the list is redrawn from it.
                taskdetail.attachmentManager.setDefault(position);
                taskdetail.database.saveAttachments(3, taskdetail.rowId, taskdetail.attachmentManager, false);
                VCTaskdetail.callRefreshAttachmentList(taskdetail, false);
            } else if (actionId == 3) {
                AppUtils.shareAttachment(taskdetail, file.file.getAbsolutePath(), file);
            }
        } catch (Exception ex) {
            Logger.log("AttachmentAction Error:" + ex.getMessage());
        }
    }
}
