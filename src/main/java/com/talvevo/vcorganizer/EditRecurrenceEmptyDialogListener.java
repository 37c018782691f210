/*
 * Dialog click listener with an empty onClick; a click changes nothing in the recurrence editor it
 * holds.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EditRecurrenceEmptyDialogListener implements DialogInterface.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEmptyDialogListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }
}
