package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu3 with 14, but only while the task is editable.
 */
class ColorFourteenAltClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorFourteenAltClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu3(14);
    }
}
