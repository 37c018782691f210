package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceStartTimeListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceStartTimeListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Uses the start time picker when the date picker is enabled; otherwise shows managed dialog 3.
    if (AppUtils.isDatePickerEnabled(editRecurrence.screenHelper)) {
      editRecurrence.openStartTimePicker();
    } else {
      editRecurrence.showDialog(3);
    }
  }
}
