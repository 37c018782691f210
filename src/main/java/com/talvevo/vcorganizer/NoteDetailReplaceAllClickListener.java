/*
 * A click on the replace-all control calls replaceText in mode 2, the last of the modes 0, 1 and 2
 * used by the replace buttons.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class NoteDetailReplaceAllClickListener implements View.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailReplaceAllClickListener(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void onClick(View v) {
        try {
            // Replace all: 2 replaces every match. Errors are only logged.
            notedetail.replaceText(2);
        } catch (Exception e) {
            // The failure shows up only in the log, not on screen.
            Logger.log("Error:" + e.getMessage());
        }
    }
}
