/*
 * Rebuilds the recurrence pattern on the Done editor action without touching any option; its body
 * is the same as EditRecurrenceEditorRecalcListener.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorRefreshListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorRefreshListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    // Other action codes skip the reload and also return false.
    if (i == EditorInfo.IME_ACTION_DONE) {
      editRecurrence.reloadPattern();
      handled = false;
    }
    return handled;
  }
}
