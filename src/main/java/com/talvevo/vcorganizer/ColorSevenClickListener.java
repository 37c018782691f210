package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Opens showColorMenu2 with 7, but only while the task is editable.
 */
class ColorSevenClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ColorSevenClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        if (taskdetail.editable) taskdetail.showColorMenu2(7);
    }
}
