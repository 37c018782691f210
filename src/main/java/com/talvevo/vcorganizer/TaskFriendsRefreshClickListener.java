package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping reloads the friends the task is shared with.
 */
class TaskFriendsRefreshClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskFriendsRefreshClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        VCTaskdetail.callRefreshFriends(taskdetail, true);
    }
}
