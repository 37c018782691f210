/*
 * Click handler for the note detail action list. Choice 0 runs search-and-highlight, choice 1
 * refreshes the text, and the dialog then closes.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailActionDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailActionDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            switch (which) {
                case 0:
                    notedetail.searchAndHighlight();
                    break;
                case 1:
                    notedetail.refreshText();
                    break;
            }

            // Runs for any index, including ones with no action; an exception in either call skips
            // the dismiss.
            dialog.dismiss();
        } catch (Exception e) {
        }
    }
}
