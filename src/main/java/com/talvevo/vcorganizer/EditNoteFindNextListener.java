package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The down arrow: selects the next match; exceptions are only logged.
 */
class EditNoteFindNextListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteFindNextListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.searchNext(true);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
