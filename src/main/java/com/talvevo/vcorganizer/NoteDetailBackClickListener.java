package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailBackClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailBackClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // onBackAction runs first, so applySlideTransition sees the state it leaves.
        notedetail.onBackAction();
        notedetail.applySlideTransition();
    }
}
