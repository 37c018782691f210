package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceSettingsOtherListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceSettingsOtherListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Opens the yearly weekday picker for the other yearly option.
    editRecurrence.showYearlyWeekdayPicker();
  }
}
