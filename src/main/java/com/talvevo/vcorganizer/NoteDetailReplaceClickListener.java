package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailReplaceClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailReplaceClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Replace: 0 replaces the selected match and stops; the siblings pass 1 (and go next) and
            // 2 (all). Errors are only logged.
            notedetail.replaceText(0);
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
