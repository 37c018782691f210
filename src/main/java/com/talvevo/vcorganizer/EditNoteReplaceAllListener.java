package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Replaces every match of the search field; exceptions are only logged.
 */
class EditNoteReplaceAllListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteReplaceAllListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.replaceText(2);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
