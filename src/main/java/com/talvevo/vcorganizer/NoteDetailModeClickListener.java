package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailModeClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailModeClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // Always opens context menu 3, whichever view was clicked.
        notedetail.openContextMenu(3);
    }
}
