/*
 * Click handler for the weekly every-week option; unlike the weekly regenerate handler, it leaves
 * the occurrence range as it is.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceWeeklyEveryWeekListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceWeeklyEveryWeekListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    // Selects every week over regenerate, then recalculates the pattern.
    editRecurrence.weeklyEveryWeek.setChecked(true);
    editRecurrence.weeklyRegenerate.setChecked(false);
    // Called last, so the recalculation reads the selection just set.
    editRecurrence.reloadPattern();
  }
}
