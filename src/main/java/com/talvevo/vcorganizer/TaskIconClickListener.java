/*
 * Opens the icon picker on click with no editable check. Any exception from pickIcon is caught and
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskIconClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskIconClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        try {
            taskdetail.pickIcon();
        } catch (Exception e) {}
    }
}
