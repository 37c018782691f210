/*
 * Click handler that shows the email menu of the VCTaskdetail screen; the tapped view is ignored.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskdetailEmailClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskdetailEmailClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.showEmailMenu();
    }
}
