/*
 * Dialog click listener whose onClick is empty, so a click has no effect beyond what the dialog
 * does by itself.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EditNoteDismissDialogListener implements DialogInterface.OnClickListener {
  final EditNote editNote;

  EditNoteDismissDialogListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {

  }

}
