/*
 * Shows the task screen's send menu, anchored on the clicked view.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class ContentTaskButtonClickListener implements View.OnClickListener {
    final ContentTask task;

    ContentTaskButtonClickListener(ContentTask task) {
        this.task = task;
    }

    @Override
    public void onClick(View view) {
        task.showSendMenu(view);
    }
}
