/*
 * Confirmation dialog handler that starts the note save task only on the positive button; every
 * other button or item does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailConfirmDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;

    NoteDetailConfirmDialogListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                notedetail.startSaveTask();
                break;
        }
    }
}
