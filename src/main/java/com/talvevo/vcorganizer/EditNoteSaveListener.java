/*
 * Save button handler that saves and closes the note through saveAndFinish, without the slide
 * transition used by the save-and-refresh listener.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditNoteSaveListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteSaveListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    editNote.saveAndFinish();
  }
}
