/*
 * Opens the recurrence editor's duration picker when its view is clicked; it changes no state
 * itself.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceDurationListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceDurationListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    editRecurrence.showDurationPicker();
  }
}
