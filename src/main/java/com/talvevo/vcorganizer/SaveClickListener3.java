package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping forwards to showFolderPicker on the task detail screen.
 */
class SaveClickListener3 implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    SaveClickListener3(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showFolderPicker();
    }
}
