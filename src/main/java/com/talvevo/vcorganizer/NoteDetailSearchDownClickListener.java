package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailSearchDownClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailSearchDownClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Down: selects the next match, like the search key action; errors are logged, not shown.
            notedetail.searchNextWithNotice(true);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
