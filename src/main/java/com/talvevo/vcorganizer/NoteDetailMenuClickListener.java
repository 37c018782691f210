package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailMenuClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailMenuClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // Passes the clicked view on to showQuizMenu.
        notedetail.showQuizMenu(v);
    }
}
