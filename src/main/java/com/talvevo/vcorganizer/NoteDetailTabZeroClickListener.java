package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailTabZeroClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailTabZeroClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Selects tab 0; the sibling listeners pass 1 and 2. Errors are only logged.
            notedetail.tabChanged(0);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
