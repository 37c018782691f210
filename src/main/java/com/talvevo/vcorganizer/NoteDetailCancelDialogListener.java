/*
 * Dialog click handler with an empty callback; a click has no effect beyond what the dialog itself
 * does.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailCancelDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailCancelDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
