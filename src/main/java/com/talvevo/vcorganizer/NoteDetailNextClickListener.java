package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailNextClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailNextClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Despite the class name, this hides the search; errors are only logged.
            notedetail.hideSearch();
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
