package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu3 with 0, but only while the task is editable.
 */
class ColorZeroAltClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorZeroAltClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu3(0);
    }
}
