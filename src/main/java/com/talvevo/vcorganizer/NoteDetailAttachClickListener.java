/*
 * A click hands the owning note detail screen and the clicked view to
 * AttachmentUtils.showAttachmentMenu.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailAttachClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailAttachClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        AttachmentUtils.showAttachmentMenu(notedetail, v);
    }
}
