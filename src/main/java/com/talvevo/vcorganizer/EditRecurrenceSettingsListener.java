package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceSettingsListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceSettingsListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Opens the picker for the yearly nth day.
    editRecurrence.showYearlyNthDayPicker();
  }
}
