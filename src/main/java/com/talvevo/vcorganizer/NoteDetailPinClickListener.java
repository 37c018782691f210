package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailPinClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailPinClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // The edit button always switches to edit mode.
        notedetail.enableEdit(true);
    }
}
