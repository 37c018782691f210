/*
 * Shows the task screen's share menu, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentTaskViewClickListener implements View.OnClickListener {
    final ContentTask task;

    ContentTaskViewClickListener(ContentTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View v) {
        task.showShareMenu(v);
    }
}
