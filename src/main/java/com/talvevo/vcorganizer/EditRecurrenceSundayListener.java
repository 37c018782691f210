/*
 * Recalculates the recurrence editor's pattern on every click; the clicked view is not read or
 * changed by this handler.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceSundayListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceSundayListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Only recalculates the pattern; no selection changes.
    editRecurrence.reloadPattern();
  }
}
