/*
 * Positive-button handler for the "delete this attachment?" dialog on the task detail screen. It
 * deletes the file through the screen's attachment manager. It then either marks the task as
 * changed or saves the attachment list at once, and finally refreshes and shows the attachment
 * list.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final VCTaskdetail taskDetail;
    final AttachEntity item;
    final int position;

    DeleteConfirmListener(VCTaskdetail taskDetail, AttachEntity item, int position) {
        this.taskDetail = taskDetail;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {

            case DialogInterface.BUTTON_POSITIVE:
                try {

                    // Set before the delete, so the screen knows the attachment set changed even
                    // if a later step fails.
                    taskDetail.attachmentsChanged = true;
                    taskDetail.attachmentManager.deleteFile(item);

                    // When editing with a negative rowId, the removal is only flagged as a pending
                    // change. Otherwise the task's attachment list is saved at once.
                    if (taskDetail.editable && taskDetail.rowId < 0) {
                        taskDetail.isModified = true;
                        taskDetail.isTaskModified = true;
                    } else {
                        // Saves under item type 3 for this rowId, with the last argument true. The
                        // same save in TaskAttachmentItemActionListener passes false.
                        taskDetail.database.saveAttachments(3, taskDetail.rowId,
                                taskDetail.attachmentManager, true);
                    }

                    // The refresh comes after the save, so the list shows the state that was just
                    // stored.
                    VCTaskdetail.callRefreshAttachmentList(taskDetail, true);

                    taskDetail.showAttachmentListView();
                } catch (Exception ex) {
                    // Any failure in the delete, save or refresh is logged and shown as a short
                    // "failed" toast. The dialog listener itself never throws.
                    Log.e("DeleteConfirmListener", "Could not remove attachment", ex);
                    Toast.makeText(taskDetail, R.string.failed, Toast.LENGTH_SHORT).show();
                }

                break;

            // The negative button leaves the attachment and all flags untouched.
            case DialogInterface.BUTTON_NEGATIVE:

                break;
        }
    }
}
