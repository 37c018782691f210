package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Passes format index 1 to confirmFormatNote; exceptions are only logged.
 */
class EditNoteFormatOneListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteFormatOneListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.confirmFormatNote(1);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }

}
