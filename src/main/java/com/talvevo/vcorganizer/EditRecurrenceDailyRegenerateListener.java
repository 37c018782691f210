package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceDailyRegenerateListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceDailyRegenerateListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    editRecurrence.dailyEveryDay.setChecked(false);
    editRecurrence.dailyWeekday.setChecked(false);
    // Selects regenerate and resets the occurrence range before recalculating.
    editRecurrence.dailyRegenerate.setChecked(true);
    editRecurrence.resetRangeOccurrence();
    editRecurrence.reloadPattern();
  }
}
