package com.talvevo.vcorganizer;

import android.view.View;

class EditNoteSaveAndRefreshListener implements View.OnClickListener {
  final EditNote editNote;

  EditNoteSaveAndRefreshListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(View v) {
    editNote.saveAndFinish();
    // Same as the save listener, but also applies the slide-right exit transition afterwards.
    editNote.applySlideTransition();
  }
}
