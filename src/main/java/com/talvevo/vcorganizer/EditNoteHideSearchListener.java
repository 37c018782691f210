/*
 * Hides the note editor's search bar on click; any exception from hideSearch is logged rather than
 * thrown.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditNoteHideSearchListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteHideSearchListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View view) {
    try {
      editNote.hideSearch();
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
