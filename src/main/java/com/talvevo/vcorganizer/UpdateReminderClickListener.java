/*
 * Handles reminder clicks while the task is editable. If the reminder date tag is out of range, it
 * uses the due date, or the start date when the due date is out of range too, as the reminder
 * date. If both are out of range, it opens the date picker. With an in-range reminder date it
 * opens the time picker.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class UpdateReminderClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    UpdateReminderClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (!taskdetail.editable) return;
        // These flags are set before the try, so they stay set even if the later steps throw.
        taskdetail.isModified = true;
        taskdetail.isTaskModified = true;
        try {
            boolean bValid = AppUtils.isDateOutOfRange((String) taskdetail.reminderText.getTag());
            if (bValid) {
                String dt = (String) taskdetail.dueDateText.getTag();
                if (AppUtils.isDateOutOfRange(dt)) dt = (String) taskdetail.startDateText.getTag();
                if (AppUtils.isDateOutOfRange(dt)) {
                    taskdetail.pickReminderDate();
                } else {
                    taskdetail.updateReminderDate(AppUtils.parseDateKey(dt));
                }
            } else {
                taskdetail.pickReminderTime();
            }
        } catch (Exception e) {
            Logger.log("Update Reminder Error:" + e.getMessage());
        }
    }
}
