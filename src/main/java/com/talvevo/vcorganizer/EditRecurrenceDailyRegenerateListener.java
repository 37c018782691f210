package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.RadioGroup;

class EditRecurrenceDailyRegenerateListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceDailyRegenerateListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Both daily options are unticked through their group: one unticked alone stays the group's
    // choice, and every day could not be ticked again.
    ((RadioGroup) editRecurrence.dailyEveryDay.getParent()).clearCheck();
    // Selects regenerate and resets the occurrence range before recalculating.
    editRecurrence.dailyRegenerate.setChecked(true);
    editRecurrence.resetRangeOccurrence();
    editRecurrence.reloadPattern();
  }
}
