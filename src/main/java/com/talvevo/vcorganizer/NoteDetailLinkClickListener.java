/*
 * A click on the link control calls openLinkedItem on the note detail screen this listener holds.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailLinkClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailLinkClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(View v) {
        notedetail.openLinkedItem();
    }
}
