package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailEditClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailEditClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // The edit button always switches to edit mode.
        notedetail.enableEdit(true);
    }
}
