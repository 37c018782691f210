/*
 * Handles a choice dialog in the note editor: item 0 counts matches, item 1 refreshes the text,
 * and other indexes do nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class EditNoteChoiceDialogListener implements DialogInterface.OnClickListener {
  final EditNote editNote;

  EditNoteChoiceDialogListener(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    try {
      switch (which) {
        case 0:
          editNote.countMatches();
          break;
        case 1:
          editNote.refreshText();
          break;
        default:
      }
      // An exception skips this dismiss and is swallowed silently.
      dialog.dismiss();
    } catch (Exception e) {
    }
  }
}
