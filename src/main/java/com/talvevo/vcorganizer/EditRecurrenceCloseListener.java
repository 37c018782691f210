package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceCloseListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceCloseListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Only recalculates the pattern; no selection changes.
    editRecurrence.reloadPattern();
  }
}
