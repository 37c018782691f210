/*
 * A click on the close control of the search bar calls hideSearch on the note detail screen.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailCloseSearchClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailCloseSearchClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        // The catch keeps a failure in hideSearch from escaping the click handler.
        try {
            // Hides the search; errors are only logged.
            notedetail.hideSearch();
        } catch (Exception e) {
            // Only the message is logged, not the stack trace.
            Logger.log("Error:" + e.getMessage());
        }
    }
}
