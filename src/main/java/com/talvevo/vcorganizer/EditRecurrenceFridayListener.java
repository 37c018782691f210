/*
 * Has the recurrence editor recalculate its pattern on each click; the clicked view itself is
 * neither read nor changed here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceFridayListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceFridayListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Only recalculates the pattern; no selection changes.
    editRecurrence.reloadPattern();
  }
}
