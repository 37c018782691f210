package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Passes format index 2 to confirmFormatNote; exceptions are only logged.
 */
class EditNoteFormatTwoListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteFormatTwoListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.confirmFormatNote(2);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
