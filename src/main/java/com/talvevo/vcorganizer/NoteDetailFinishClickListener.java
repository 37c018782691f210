/*
 * Click handler that saves the note through the detail screen's saveNote on every click.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailFinishClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailFinishClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        notedetail.saveNote();
    }
}
