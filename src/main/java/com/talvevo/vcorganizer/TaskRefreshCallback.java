/*
 * Rebuilds the task detail screen's action menu whenever a refresh is reported.
 */
package com.talvevo.vcorganizer;

class TaskRefreshCallback implements OnRefreshListener {
    final VCTaskdetail taskDetail;

    TaskRefreshCallback(VCTaskdetail taskDetail) {
        this.taskDetail = taskDetail;
    }

    @Override
    public void onRefresh() {
        taskDetail.buildActionMenu();
    }
}
