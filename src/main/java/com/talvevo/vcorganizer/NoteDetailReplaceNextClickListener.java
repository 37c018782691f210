package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailReplaceNextClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailReplaceNextClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Replace next: 1 replaces the selected match and selects the next. Errors are only logged.
            notedetail.replaceText(1);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
