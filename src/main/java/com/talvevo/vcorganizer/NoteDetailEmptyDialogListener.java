/*
 * Dialog click handler with an empty callback; any button or item click has no effect of its own.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailEmptyDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailEmptyDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
