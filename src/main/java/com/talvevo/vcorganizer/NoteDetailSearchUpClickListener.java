/*
 * A click on the up control runs searchNextWithNotice with false, the backward counterpart of the
 * down control, which passes true.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailSearchUpClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailSearchUpClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Up: selects the previous match; errors are only logged.
            notedetail.searchNextWithNotice(false);
        } catch (Exception e) {
            // A null message is logged as "Error:null"; the stack trace is dropped.
            Logger.log("Error:" + e.getMessage());
        }
    }
}
