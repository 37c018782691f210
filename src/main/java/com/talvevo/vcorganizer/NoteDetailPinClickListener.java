package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailPinClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailPinClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // Always passes true; the argument never comes from current state.
        notedetail.toggleFloatingWindow(true);
    }
}
