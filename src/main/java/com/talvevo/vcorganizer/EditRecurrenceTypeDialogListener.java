package com.talvevo.vcorganizer;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Maps the type list to pattern types 0, 1, 2 and 5; types 3 and 4 cannot be chosen here.
 */
class EditRecurrenceTypeDialogListener implements DialogInterface.OnClickListener {
  final EditRecurrence editRecurrence;

  EditRecurrenceTypeDialogListener(EditRecurrence editRecurrence) {
    this.editRecurrence = editRecurrence;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      // the fourth list entry maps to pattern type 5
      switch (which) {
        case 0:
          editRecurrence.switchPatternType(0);
          break;
        case 1:
          editRecurrence.switchPatternType(1);
          break;
        case 2:
          editRecurrence.switchPatternType(2);
          break;
        case 3:
          editRecurrence.switchPatternType(5);
          break;
      }
      // Runs for every index, even ones above 3 that switch nothing. An exception skips this
      // dismiss; the handler below logs it and dismisses instead.
      editRecurrence.reloadPattern();
      dialog.dismiss();
    } catch (Exception e) {
      Log.e("EditRecurrenceTypeDialog", "Could not switch recurrence pattern type", e);
      dialog.dismiss();
    }
  }
}
