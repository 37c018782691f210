package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorDailyListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorDailyListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    // Done selects every day, clears the other two options and hides the weekday row, then
    // recalculates. Returning false lets the default Done handling still run.
    if (i == EditorInfo.IME_ACTION_DONE) {
      editRecurrence.dailyEveryDay.setChecked(true);
      editRecurrence.dailyWeekday.setChecked(false);
      editRecurrence.dailyRegenerate.setChecked(false);
      editRecurrence.dailyWeekdayLayout.setVisibility(View.GONE);
      editRecurrence.reloadPattern();
      handled = false;
    }
    return handled;
  }
}
