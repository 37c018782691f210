package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailSaveButtonListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailSaveButtonListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Same save as the search key action; errors are logged, not shown.
            notedetail.saveTextFile(true);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
