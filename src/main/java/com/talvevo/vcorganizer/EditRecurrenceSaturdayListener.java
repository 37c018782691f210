/*
 * Each click has the recurrence editor recalculate its pattern; the clicked view is not read and
 * no selection is touched.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceSaturdayListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceSaturdayListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Only recalculates the pattern; no selection changes.
    editRecurrence.reloadPattern();
  }
}
