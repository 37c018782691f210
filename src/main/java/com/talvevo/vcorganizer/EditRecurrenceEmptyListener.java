/*
 * No-op dialog click listener; it keeps a reference to the recurrence editor but never uses it.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EditRecurrenceEmptyListener implements DialogInterface.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceEmptyListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
