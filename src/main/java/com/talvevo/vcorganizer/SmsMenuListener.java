/*
 * Each branch starts one action on the task detail screen, then dismisses the dialog. The catch
 * block dismisses too, so the dialog closes whether or not the action threw.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Choices 0 to 3 map to SMS, contact picker, add action 1 and phone action. Any other index only
 * dismisses.
 */
class SmsMenuListener implements DialogInterface.OnClickListener {
    final VCTaskdetail taskDetail;

    SmsMenuListener(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {

            if (which == 0) {
                AppUtils.sendSms(taskDetail, null, taskDetail
                        .descriptionText);
            } else if (which == 1) {
                taskDetail.selectContact();
            } else if (which == 2) {
                VCTaskdetail.callSelectLinkTarget(taskDetail, 1);
            } else if (which == 3) {
                // Request code 12 goes along with the task's row id, 1 and the description text.
                LinkUtils.startLinkContactsSelect(taskDetail, 12,
                        taskDetail.rowId, 1, taskDetail
                                .descriptionText);
            }

            dialog.dismiss();

        } catch (Exception ex) {
            Log.e("SmsMenuListener", "Attachment action failed", ex);
            // This dismiss keeps a failed action from leaving the menu open. The exception is
            // logged with its stack trace.
            dialog.dismiss();
        }
    }
}
