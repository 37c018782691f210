/*
 * Click handler that opens the note editor of the VCTaskdetail screen when the task body is
 * tapped.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class TaskBodyClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    TaskBodyClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        taskdetail.openNoteEditor();
    }
}
