package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceMonthlyNthDayListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceMonthlyNthDayListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Opens the picker for the monthly nth day.
    editRecurrence.showMonthlyNthDayPicker();
  }
}
