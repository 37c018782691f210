/*
 * A click calls showHighlightMenu on the note detail screen, and any exception is caught so the
 * click handler never throws.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailHighlightMenuClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailHighlightMenuClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Shows the highlight menu; errors are only logged.
            notedetail.showHighlightMenu();
        } catch (Exception e) {
            // A null message is logged as "Error:null".
            Logger.log("Error:" + e.getMessage());
        }
    }
}
