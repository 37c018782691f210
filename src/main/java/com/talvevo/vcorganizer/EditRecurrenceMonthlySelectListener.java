/*
 * On click, switches the monthly option to every, clearing day-of and regenerate, then
 * recalculates the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceMonthlySelectListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceMonthlySelectListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    editRecurrence.monthlyDayOf.setChecked(false);
    editRecurrence.monthlyEvery.setChecked(true);
    editRecurrence.monthlyRegenerate.setChecked(false);
    editRecurrence.reloadPattern();
  }
}
