/*
 * Toggles the reminder flag and marks the screen and task modified, only while the task is
 * editable. Turning the flag on with no reminder date tag either applies the default reminders or
 * opens the reminder date picker.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ReminderToggleClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ReminderToggleClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (!taskdetail.editable) return;
        taskdetail.isModified = true;
        taskdetail.isTaskModified = true;
        // isReminderSet is compared with "True" exactly, so any other string counts as off and the
        // click turns the flag on.
        if (taskdetail.isReminderSet().compareTo("True") == 0) {
            VCTaskdetail.callSetReminderIcon(taskdetail, "False");
        } else {
            VCTaskdetail.callSetReminderIcon(taskdetail, "True");
            try {
                String dt = (String) taskdetail.reminderText.getTag();
                boolean bFound = dt != null && dt.compareTo("") != 0;
                if (!bFound) {
                    // Defaults are used only when both reminder tags are empty and the due or
                    // start date is in range. For example, a set due date with no start date gives
                    // defaults; no usable dates open the picker.
                    if (AppUtils.isNullOrEmpty((String) taskdetail.reminderText.getTag()) && AppUtils.isNullOrEmpty((String) taskdetail.reminderTimeText.getTag())
                            && (!AppUtils.isDateOutOfRange((String) taskdetail.dueDateText.getTag()) || !AppUtils.isDateOutOfRange((String) taskdetail.startDateText.getTag()))) {
                        taskdetail.setDefaultReminders();
                    } else {
                        taskdetail.pickReminderDate();
                    }
                }
            } catch (Exception ex) {
                Logger.log("Reminder Error:" + ex.getMessage());
            }
        }
    }
}
