package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu3 with 7, but only while the task is editable.
 */
class ColorSevenAltClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorSevenAltClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu3(7);
    }
}
