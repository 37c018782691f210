/*
 * Selects the daily every-day option on click: checks it, unchecks weekday and regenerate, hides
 * the weekday row, then recalculates the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceDailyListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceDailyListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }


  @Override
  public void onClick(View v) {
    editRecurrence.dailyEveryDay.setChecked(true);
    editRecurrence.dailyWeekday.setChecked(false);
    editRecurrence.dailyRegenerate.setChecked(false);
    editRecurrence.dailyWeekdayLayout.setVisibility(View.GONE);
    // Called after the checkboxes change, so the recalculation sees the new selection.
    editRecurrence.reloadPattern();
  }
}
