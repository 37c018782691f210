package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu2 with 0, but only while the task is editable.
 */
class ColorZeroClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorZeroClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu2(0);
    }
}
