package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailUnsaveButtonListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailUnsaveButtonListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Passes false, where the save button passes true; errors are only logged.
            notedetail.saveTextFile(false);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
