/*
 * Click handler that only opens the monthly weekday picker; no option is ticked and the pattern is
 * not recalculated here.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceMonthlyWeekdayListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceMonthlyWeekdayListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Opens the monthly weekday picker.
    editRecurrence.showMonthlyWeekdayPicker();
  }
}
