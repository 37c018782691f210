/*
 * Handles clicks on the due date while the task is editable. If the due date tag is out of range,
 * it opens the due date picker; otherwise it clears both the due and the start date.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    StartClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (!taskdetail.editable) return;
        String dt0 = (String) taskdetail.dueDateText.getTag();
        try {
            boolean bValid = AppUtils.isDateOutOfRange(dt0);
            if (bValid) {
                taskdetail.pickDueDate();
            } else {
                taskdetail.clearDueDate();
                taskdetail.clearStartDate();
            }
        } catch (Exception e) {
            taskdetail.pickDueDate();
        }
    }
}
