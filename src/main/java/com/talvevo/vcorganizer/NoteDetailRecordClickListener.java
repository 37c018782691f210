package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailRecordClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailRecordClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // The microphone button opens the recorder anchored at the clicked view.
        notedetail.showAttachMenu(v);
    }
}
