/*
 * When the keyboard's Done action fires in the attached field, switches the daily recurrence to
 * the regenerate option, hides the weekday row and reloads the pattern.
 */
package com.talvevo.vcorganizer;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.RadioGroup;
import android.widget.TextView;

class EditRecurrenceEditorDailyRegenerateListener implements TextView.OnEditorActionListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEditorDailyRegenerateListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
    boolean handled = false;
    if (i == EditorInfo.IME_ACTION_DONE) {
      ((RadioGroup) editRecurrence.dailyEveryDay.getParent()).clearCheck();
      editRecurrence.dailyWeekdayLayout.setVisibility(View.GONE);
      editRecurrence.dailyRegenerate.setChecked(true);
      editRecurrence.reloadPattern();
      // False is returned even after Done is handled, so the editor still runs its default action
      // for Done.
      handled = false;
    }
    return handled;
  }
}
