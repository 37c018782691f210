/*
 * Keeps the three monthly choices exclusive by hand: day-of is ticked and the other two are
 * unticked before the pattern is recalculated.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceMonthlyDayOfListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceMonthlyDayOfListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Selects monthly day-of, clears every and regenerate, then recalculates.
    editRecurrence.monthlyDayOf.setChecked(true);
    editRecurrence.monthlyEvery.setChecked(false);
    editRecurrence.monthlyRegenerate.setChecked(false);
    // Runs after the boxes change, so the recalculation sees the new choice.
    editRecurrence.reloadPattern();
  }
}
