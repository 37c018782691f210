package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Runs saveTransiently with true; any exception is logged, not thrown.
 */
class EditNoteSaveClickListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteSaveClickListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    try {
      editNote.saveTransiently(true);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
