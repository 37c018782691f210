package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Selects the next match; any exception is logged, not thrown.
 */
class EditNoteSearchNextClickListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteSearchNextClickListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    try {
      editNote.searchNext(true);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
