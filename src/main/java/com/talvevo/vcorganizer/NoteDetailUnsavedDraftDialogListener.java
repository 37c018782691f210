/*
 * Answers the unsaved-draft dialog for a note. Neutral opens the draft discard dialog for the
 * note's row, negative does nothing, and positive puts the given text into both body views and
 * marks the note modified.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class NoteDetailUnsavedDraftDialogListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;
    final String title;

    NoteDetailUnsavedDraftDialogListener(VCNotedetail n, String t) {
        notedetail = n;
        title = t;
    }

    @Override
    public void onClick(DialogInterface idialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_NEUTRAL:
                DraftStore.showDiscardDialog(notedetail, 1, notedetail.rowId, title, null);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
            case DialogInterface.BUTTON_POSITIVE:
                notedetail.modified = true;
                // The edit field and the read-only view get the same text.
                notedetail.bodyEditText.setText(title);
                notedetail.bodyTextView.setText(title);
                notedetail.originalText = title; //make sure we do not save draft due to rename
                break;
        }
    }
}
