/*
 * Editor action listener for a monthly field of the recurrence editor that, on Done, moves the
 * monthly choice to the every option.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorSecondListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorSecondListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    // Done selects monthly every over day-of, clears regenerate and recalculates; false
    // keeps default handling.
    if (i == EditorInfo.IME_ACTION_DONE) {
      // Day-of and regenerate are cleared so only every stays checked;
      // EditRecurrenceMonthlySelectListener makes the same three settings on a click.
      editRecurrence.monthlyDayOf.setChecked(false);
      editRecurrence.monthlyEvery.setChecked(true);
      editRecurrence.monthlyRegenerate.setChecked(false);
      editRecurrence.reloadPattern();
      handled = false;
    }
    return handled;
  }
}
