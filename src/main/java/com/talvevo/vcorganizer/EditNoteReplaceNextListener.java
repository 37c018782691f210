package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Replace next: replaces the selected match and selects the next; exceptions are only logged.
 */
class EditNoteReplaceNextListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteReplaceNextListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.replaceText(1);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
