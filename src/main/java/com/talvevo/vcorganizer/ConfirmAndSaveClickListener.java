package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Marks the draft checked, switches into edit mode, and then opens the note editor.
 */
class ConfirmAndSaveClickListener implements View.OnClickListener {
    final VCTaskdetail taskdetail;

    ConfirmAndSaveClickListener(VCTaskdetail taskdetail) { this.taskdetail = taskdetail; }

    @Override
    public void onClick(View v) {
        // Set before the two calls that follow.
        taskdetail.draftChecked = true;
        taskdetail.setEditMode(true);
        taskdetail.openNoteEditor();
    }
}
