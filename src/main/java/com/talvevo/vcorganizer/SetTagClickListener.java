package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping opens the add menu anchored to the tapped view.
 */
class SetTagClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    SetTagClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showAddMenu(v);
    }
}
