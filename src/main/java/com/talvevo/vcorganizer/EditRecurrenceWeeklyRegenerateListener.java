/*
 * Click handler for the weekly regenerate option; it also resets the occurrence range, which the
 * every-week handler leaves alone.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceWeeklyRegenerateListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceWeeklyRegenerateListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Selects weekly regenerate and resets the occurrence range before recalculating.
    editRecurrence.weeklyEveryWeek.setChecked(false);
    editRecurrence.weeklyRegenerate.setChecked(true);
    // The reset comes before reloadPattern, so the recalculated pattern uses the reset range.
    editRecurrence.resetRangeOccurrence();
    editRecurrence.reloadPattern();
  }
}
