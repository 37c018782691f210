package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailLoadClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailLoadClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // Delegates to openLinkedItem; the clicked view is not used.
        notedetail.openLinkedItem();
    }
}
