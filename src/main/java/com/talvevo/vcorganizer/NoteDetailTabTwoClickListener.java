package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailTabTwoClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailTabTwoClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Selects tab 2; the sibling listeners pass 0 and 1. Errors are only logged.
            notedetail.tabChanged(2);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
