/*
 * Toggles the task's sensitivity between olPrivate and olNormal, sets the matching lock icon, and
 * marks the screen and task modified. It runs without an editable check.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskLockToggleClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskLockToggleClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        try {
            if (taskdetail.isPrivate()) {
                taskdetail.lockIcon.setImageResource(R.drawable.lock_gray);
                taskdetail.sensitivity = "olNormal";
            } else {
                taskdetail.lockIcon.setImageResource(R.drawable.lock);
                taskdetail.sensitivity = "olPrivate";
            }
            // The flags are set after the icon and sensitivity change, so an exception there skips
            // them.
            taskdetail.isModified = true;
            taskdetail.isTaskModified = true;
        } catch (Exception e) {
        }
    }
}
