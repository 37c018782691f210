package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailTabOneClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailTabOneClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Selects tab 1; the sibling listeners pass 0 and 2. Errors are only logged.
            notedetail.tabChanged(1);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
