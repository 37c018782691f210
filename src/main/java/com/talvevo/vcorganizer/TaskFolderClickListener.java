/*
 * Shows the folder picker on every click. Unlike the date handlers, it does not check whether the
 * task is editable.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskFolderClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskFolderClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showFolderPicker();
    }
}
