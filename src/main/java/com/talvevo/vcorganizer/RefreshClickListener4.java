package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping launches icon selection, and any exception is ignored.
 */
class RefreshClickListener4 implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    RefreshClickListener4(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        try {
            taskdetail.pickIcon();
        } catch (Exception e) {}
    }
}
