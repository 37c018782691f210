package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu2 with 1, but only while the task is editable.
 */
class ColorOneClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorOneClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu2(1);
    }
}
