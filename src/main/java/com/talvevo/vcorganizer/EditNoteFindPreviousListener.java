/*
 * Steps a note's search backward, one match per click; an exception from the search is logged
 * instead of reaching the click dispatcher.
 */
package com.talvevo.vcorganizer;

import android.view.View;

/**
 * The up arrow: selects the previous match.
 */
class EditNoteFindPreviousListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteFindPreviousListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    try {
      // false is the backward direction; the find-next listeners pass true.
      editNote.searchNext(false);
    } catch (Exception e) {
      Logger.log("Error:" + e.getMessage());
    }
  }
}
