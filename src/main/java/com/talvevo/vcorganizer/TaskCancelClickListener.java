/*
 * Cancel button handler that ends editing on the task detail screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskCancelClickListener implements View.OnClickListener {
    final VCTaskdetail taskDetail;

    TaskCancelClickListener(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onClick(View v) {
        taskDetail.finishEditing();
    }
}
