/*
 * Dual-purpose button: it saves the task when there are unsaved changes. Otherwise it runs menu
 * item 3 and then opens the options menu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskSaveOrOptionsClickListener implements View.OnClickListener {
    final VCTaskdetail taskDetail;

    TaskSaveOrOptionsClickListener(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onClick(View v) {
        if (taskDetail.isModified) {
            taskDetail.saveTask();
        } else {
            VCTaskdetail.callHandleMenuItem(taskDetail, 3);
            taskDetail.openOptionsMenu();
        }
    }
}
