/*
 * Asks the recurrence editor to recalculate its pattern on each click, without reading or changing
 * the view that was clicked.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceThursdayListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceThursdayListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Only recalculates the pattern; no selection changes.
    editRecurrence.reloadPattern();
  }
}
