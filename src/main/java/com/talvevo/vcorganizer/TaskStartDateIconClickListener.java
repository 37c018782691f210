/*
 * Start-date icon handler: on an editable task it opens the picker or clears the start date, going
 * by the date kept in the text view's tag.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskStartDateIconClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskStartDateIconClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (!taskdetail.editable) return;
        String dt0 = (String) taskdetail.startDateText.getTag();
        try {
            // A true result opens the picker and false clears the date; if the check throws, the
            // picker opens as well.
            boolean bValid = AppUtils.isDateOutOfRange(dt0);
            if (bValid) {
                taskdetail.pickStartDate();
            } else {
                taskdetail.clearStartDate();
            }
        } catch (Exception e) {
            taskdetail.pickStartDate();
        }
    }
}
