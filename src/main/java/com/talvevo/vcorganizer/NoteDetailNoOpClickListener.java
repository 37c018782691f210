package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailNoOpClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailNoOpClickListener(VCNotedetail n) {
        notedetail = n;
    }

    /**
     * A click does nothing; the stored notedetail is never read.
     */
    @Override
    public void onClick(View v) {
        //do nothing
    }
}
