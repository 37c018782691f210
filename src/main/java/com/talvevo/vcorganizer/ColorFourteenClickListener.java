package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu2 with 14, but only while the task is editable.
 */
class ColorFourteenClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorFourteenClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu2(14);
    }
}
