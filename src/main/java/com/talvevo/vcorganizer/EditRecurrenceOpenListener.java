/*
 * Shows the recurrence pattern type picker on click and changes no recurrence state itself.
 */
package com.talvevo.vcorganizer;

import android.view.View;

class EditRecurrenceOpenListener implements View.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceOpenListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(View v) {
    editRecurrence.showPatternTypePicker();
  }
}
