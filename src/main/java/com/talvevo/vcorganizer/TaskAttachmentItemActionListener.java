/*
 * Runs the attachment quick-action picked for one attachment on the task detail screen. Action id
 * 1 opens the file, 3 shares the adapter's path for this position, and 2 deletes the file, saves
 * the attachment list and refreshes the view. Other ids do nothing, and any failure shows a short
 * "failed" toast.
 */
package com.talvevo.vcorganizer;

import android.util.Log;
import android.widget.Toast;

class TaskAttachmentItemActionListener implements PopupItemActionListener {
    final VCTaskdetail taskDetail;
    final AttachEntity item;
    /**
     * Used only by the share action, to look up the attachment's path in the adapter.
     */
    final int position;

    TaskAttachmentItemActionListener(VCTaskdetail taskDetail, AttachEntity item, int position) {
        this.taskDetail = taskDetail;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
        try {

            if (actionId == 1) {
                // open
                FileOpener.openFile(taskDetail, item.file);
            }

            if (actionId == 3) {

                // share
                AppUtils.shareAttachment(taskDetail, taskDetail.attachmentAdapter
                        .getAttachmentPath(position), item);

            }

            if (actionId == 2) {
                // delete
                taskDetail.attachmentsChanged = true;
                taskDetail.attachmentManager.deleteFile(item);

                // Saves straight away with the last argument false, even for a negative rowId.
                // DeleteConfirmListener instead only flags a pending change in that case.
                taskDetail.database.saveAttachments(3,
                        taskDetail.rowId, taskDetail.attachmentManager, false);
                VCTaskdetail.callRefreshAttachmentList(taskDetail, true);

                taskDetail.showAttachmentListView();
            }

        } catch (Exception ex) {
            // The action id is added to the log so the failed action can be identified.
            Log.e("TaskAttachmentItemActionListener", "Attachment action " + actionId + " failed", ex);
            Toast.makeText(taskDetail, R.string.failed, Toast.LENGTH_SHORT).show();
        }
    }
}
