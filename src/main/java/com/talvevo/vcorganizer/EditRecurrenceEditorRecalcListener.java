/*
 * Recalculates the recurrence pattern when Done is pressed in an editor field, leaving every
 * option checkbox as it is.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorRecalcListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorRecalcListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    if (i == EditorInfo.IME_ACTION_DONE) {
      editRecurrence.reloadPattern();
      // false lets the field's default Done handling continue after the recalculation.
      handled = false;
    }
    return handled;
  }
}
