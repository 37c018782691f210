package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Passes format index 0 to confirmFormatNote; exceptions are only logged.
 */
class EditNoteFormatZeroListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteFormatZeroListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.confirmFormatNote(0);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
