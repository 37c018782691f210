/*
 * Click handler that forwards every click to the note detail screen's openCategorize.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailButtonListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailButtonListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        notedetail.openCategorize();
    }
}
