package com.talvevo.vcorganizer;

import android.view.View;

/**
 * Like the save button, but passes false to saveTransiently.
 */
class EditNoteSaveNoExitListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteSaveNoExitListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    try {
      editNote.saveTransiently(false);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
