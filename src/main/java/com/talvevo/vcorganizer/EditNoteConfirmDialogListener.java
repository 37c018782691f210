/*
 * Answers a three-button dialog that offers a stored draft text for the note being edited.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EditNoteConfirmDialogListener implements DialogInterface.OnClickListener {
  final EditNote editNote;
  final String text;

  EditNoteConfirmDialogListener(EditNote editNote, String text) {
    this.editNote = editNote;
    this.text = text;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    switch (i) {
      case DialogInterface.BUTTON_POSITIVE:
        // Positive loads the text and records it as initialNote, so the auto-save task sees no
        // change to save.
        editNote.noteEditor.setText(text);
        editNote.initialNote = text;
        break;
      case DialogInterface.BUTTON_NEUTRAL:
        // Neutral passes the text with the note's type, row id and original date to DraftStore's
        // discard dialog.
        DraftStore.showDiscardDialog(editNote, editNote.editType, editNote.editRowid, editNote
                .editOrgDate, text, null);
        break;
      // Negative leaves the editor and the draft untouched.
      case DialogInterface.BUTTON_NEGATIVE:
        break;
    }
  }
}
