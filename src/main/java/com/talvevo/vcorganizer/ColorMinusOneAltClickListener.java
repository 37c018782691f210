package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu3 with -1, but only while the task is editable.
 */
class ColorMinusOneAltClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorMinusOneAltClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu3(-1);
    }
}
