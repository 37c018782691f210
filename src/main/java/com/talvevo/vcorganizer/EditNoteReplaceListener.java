package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Replace: selects a match, or replaces the selected one; exceptions are only logged.
 */
class EditNoteReplaceListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteReplaceListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.replaceText(0);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }

}
