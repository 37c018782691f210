/*
 * On the Done action of a recurrence editor field, selects the monthly regenerate option, clears
 * day-of and every, and recalculates the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorMonthlyListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorMonthlyListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    if (i == EditorInfo.IME_ACTION_DONE) {
      editRecurrence.monthlyDayOf.setChecked(false);
      editRecurrence.monthlyEvery.setChecked(false);
      editRecurrence.monthlyRegenerate.setChecked(true);
      editRecurrence.reloadPattern();
      // Returning false lets the default Done handling run; unlike
      // EditRecurrenceThirdOptionListener, this path does not call resetRangeOccurrence.
      handled = false;
    }
    return handled;
  }
}
