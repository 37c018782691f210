/*
 * Handles clicks on the completed date while the task is editable. If the date tag counts as out
 * of range, it opens the completed date picker. Otherwise it clears the date, shows the none label
 * and the not-started icon, marks the task not completed, and flags the screen and task as
 * modified.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ClearDateClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ClearDateClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (!taskdetail.editable) return;
        String dt0 = (String) taskdetail.completedDateText.getTag();
        try {
            // bValid holds the out-of-range result, so true takes the picker branch.
            boolean bValid = AppUtils.isDateOutOfRange(dt0);
            if (bValid) {
                taskdetail.pickCompletedDate();
            } else {
                taskdetail.completedDateText.setTag("45001231");
                taskdetail.completedDateText.setText(R.string.opt_none);
                taskdetail.completedDateIcon.setBackgroundResource(R.drawable.ticknotstarted);
                taskdetail.setCompleted(false);
                taskdetail.isModified = true;
                taskdetail.isTaskModified = true;
            }
        } catch (Exception e) {
            taskdetail.pickCompletedDate();
        }
    }
}
