package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailRefreshClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailRefreshClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // Despite the class name, a click opens the folder picker.
        notedetail.showFolderPicker();
    }
}
