/*
 * Handles a choice in the task screen's send options dialog by passing the task detail screen,
 * with its description text or row id, to one of three helpers, then closing the dialog.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Choices 0 to 2 map to email, add action 2 and email action. Any other index only dismisses. An
 * exception skips the dismiss.
 */
class TaskSendOptionsListener implements DialogInterface.OnClickListener {
    final VCTaskdetail taskDetail;

    TaskSendOptionsListener(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            if (which == 0) {
                // Option 0 hands the description text to sendEmail, with null as its second
                // argument.
                AppUtils.sendEmail(taskDetail, null, taskDetail
                        .descriptionText);
            } else if (which == 1) {
                // Option 1 goes through the task screen's own link-target selection with fixed
                // argument 2.
                VCTaskdetail.callSelectLinkTarget(taskDetail, 2);
            } else if (which == 2) {
                // Option 2 passes the fixed values 11 and 1 along with the task's row id and
                // description text.
                LinkUtils.startLinkContactsEdit(taskDetail, 11,
                        taskDetail.rowId, 1, taskDetail
                                .descriptionText);
            }

            dialog.dismiss();

        } catch (Exception ex) {
            // The failure is logged with the option index and stack trace, not rethrown.
            Log.e("TaskSendOptionsListener", "File option " + which + " failed", ex);
        }
    }
}
