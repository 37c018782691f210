/*
 * Opens the note editor's highlight menu on click, logging any exception from showHighlightMenu
 * instead of letting it propagate.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditNoteHighlightMenuListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteHighlightMenuListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.showHighlightMenu();
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
