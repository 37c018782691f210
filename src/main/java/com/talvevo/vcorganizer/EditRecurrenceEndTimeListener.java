package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceEndTimeListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEndTimeListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Uses the end time picker when the date picker is enabled; otherwise shows managed dialog 4.
    if (AppUtils.isDatePickerEnabled(editRecurrence.screenHelper)) {
      editRecurrence.openEndTimePicker();
    } else {
      editRecurrence.showDialog(4);
    }
  }
}
