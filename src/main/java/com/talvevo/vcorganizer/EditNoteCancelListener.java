/*
 * Closes the note editor on click by calling finish() on the EditNote activity.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditNoteCancelListener implements View.OnClickListener {

  final EditNote editNote;

  EditNoteCancelListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    editNote.finish();
  }
}
