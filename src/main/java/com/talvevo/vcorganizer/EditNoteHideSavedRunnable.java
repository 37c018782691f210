/*
 * Hides the draft-saved indicator: makes the saved label invisible, then removes the whole draft
 * view from layout.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.TextView;

class EditNoteHideSavedRunnable implements Runnable {
  final EditNote editNote;

  EditNoteHideSavedRunnable(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void run() {
    try {
      ((TextView) editNote.draftView.findViewById(R.id.txt_saved)).setVisibility(View.INVISIBLE);
    } catch (Exception e) {
    }
    // Runs outside the try, so the draft view is hidden even if the label lookup fails.
    editNote.draftView.setVisibility(View.GONE);
  }
}
