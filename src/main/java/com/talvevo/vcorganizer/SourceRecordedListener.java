/*
 * Popup item callback that attaches the popup's recorded file path to the task for item id 1 only.
 * Other item ids are ignored.
 */
package com.talvevo.vcorganizer;

class SourceRecordedListener implements PopupMenuItemCallback {
    final VCTaskdetail taskdetail;

    SourceRecordedListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onItemAction(PopupMenu source, int position, int itemId) {
        if (itemId == 1) {
            // A failure to attach is logged.
            try {
                // The path is logged before attaching, so it appears in the log even when
                // attaching fails.
                Logger.log("source recorded:" + source.getFilePath());
                taskdetail.addAttachment(source.getFilePath(), true);
            } catch (Exception ex) {
                Logger.log("attach recorded failed:" + ex);
            }
        }
    }
}
