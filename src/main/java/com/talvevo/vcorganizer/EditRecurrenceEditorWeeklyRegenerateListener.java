/*
 * When the keyboard's Done action fires in the attached field, unticks every week, ticks
 * regenerate and reloads the weekly pattern.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditRecurrenceEditorWeeklyRegenerateListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorWeeklyRegenerateListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    if (i == EditorInfo.IME_ACTION_DONE) {
      editRecurrence.weeklyEveryWeek.setChecked(false);
      editRecurrence.weeklyRegenerate.setChecked(true);
      editRecurrence.reloadPattern();
      // False is returned in every case, so the editor still runs its default action for Done.
      handled = false;
    }
    return handled;
  }
}
