/*
 * Selects the monthly regenerate option on click, clearing day-of and every.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceThirdOptionListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceThirdOptionListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    editRecurrence.monthlyDayOf.setChecked(false);
    editRecurrence.monthlyEvery.setChecked(false);
    editRecurrence.monthlyRegenerate.setChecked(true);
    // Resets the range occurrence before recalculating, so reloadPattern runs with the reset
    // value.
    editRecurrence.resetRangeOccurrence();
    editRecurrence.reloadPattern();
  }
}
