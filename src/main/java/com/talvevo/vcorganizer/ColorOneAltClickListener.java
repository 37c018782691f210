package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu3 with 1, but only while the task is editable.
 */
class ColorOneAltClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorOneAltClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu3(1);
    }
}
