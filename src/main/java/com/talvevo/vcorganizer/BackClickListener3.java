package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Tapping reloads the friends the task is shared with.
 */
class BackClickListener3 implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    BackClickListener3(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        VCTaskdetail.callRefreshFriends(taskdetail, true);
    }
}
