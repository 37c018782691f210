/*
 * Editor action listener for a yearly field of the recurrence editor that acts only on the Done
 * action.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorYearlyListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorYearlyListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    // Done selects yearly day-of over every and regenerate, and recalculates; false keeps the
    // default Done handling.
    if (i == EditorInfo.IME_ACTION_DONE) {
      // yearlyOn is checked while yearlyOnThe and yearlyRegenerate are cleared, leaving yearlyOn
      // as the only yearly option set.
      editRecurrence.yearlyOn.setChecked(true);
      editRecurrence.yearlyOnThe.setChecked(false);
      editRecurrence.yearlyRegenerate.setChecked(false);
      editRecurrence.reloadPattern();
      handled = false;
    }
    // Non-Done actions return false with no change to any option.
    return handled;
  }
}
