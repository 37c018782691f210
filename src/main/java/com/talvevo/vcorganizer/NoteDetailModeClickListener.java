package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailModeClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailModeClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // Cancel leaves the note without saving: mode 3 returns the result and closes.
        notedetail.setMode(3);
    }
}
