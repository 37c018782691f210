package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailPrevClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailPrevClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Despite the class name, this shows the highlight menu; errors are only logged.
            notedetail.showHighlightMenu();
        } catch (Exception e) {
            Logger.log("Error:" + e.getMessage());
        }
    }
}
