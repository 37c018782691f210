/*
 * Click handler for cancel that calls finishEditing on the VCTaskdetail screen; the tapped view is
 * ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskdetailCancelClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskdetailCancelClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.finishEditing();
    }
}
