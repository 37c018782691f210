/*
 * Editor action listener for a monthly field of the recurrence editor that acts only on the Done
 * action; its body matches EditRecurrenceEditorFirstListener.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorFirstAltListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorFirstAltListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    // Done selects monthly day-of over every, clears regenerate and recalculates; false
    // keeps default handling.
    if (i == EditorInfo.IME_ACTION_DONE) {
      // After these three calls day-of is the only monthly option checked.
      editRecurrence.monthlyDayOf.setChecked(true);
      editRecurrence.monthlyEvery.setChecked(false);
      editRecurrence.monthlyRegenerate.setChecked(false);
      editRecurrence.reloadPattern();
      // Any action other than Done skips this block and also returns false.
      handled = false;
    }
    return handled;
  }
}
