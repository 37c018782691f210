package com.talvevo.vcorganizer;

/**
 * Recorder menu: action 1 attaches the recorded file to the task.
 */
class AttachmentSourceMenuListener implements ItemActionListener4 {
    final VCTaskdetail taskdetail;
    final QuickActionMenu menu;

    AttachmentSourceMenuListener(VCTaskdetail taskdetail, QuickActionMenu menu) {
        this.taskdetail = taskdetail;
        this.menu = menu;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
        try {
            if (actionId == 1) {
                Logger.log("source recorded:" + menu.getFilePath());
                VCTaskdetail.callAddAttachment(taskdetail, menu.getFilePath(), true);
            }
        } catch (Exception ex) {
            Logger.log("AttachmentSourceMenu Error:" + ex.getMessage());
        }
    }
}
