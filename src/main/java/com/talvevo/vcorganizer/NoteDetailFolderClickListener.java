/*
 * A click on the folder view calls showFolderPicker on the note detail screen; the clicked view
 * itself is not used.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailFolderClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailFolderClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        // A click opens the folder picker.
        notedetail.showFolderPicker();
    }
}
