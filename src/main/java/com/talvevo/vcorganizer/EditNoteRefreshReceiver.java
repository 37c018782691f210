/*
 * Shows the draft-saved indicator in the note editor when a refresh broadcast reports a saved
 * draft for the item currently being edited.
 */
package com.talvevo.vcorganizer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class EditNoteRefreshReceiver extends BroadcastReceiver {
  final EditNote editNote;

  EditNoteRefreshReceiver(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    String type = intent.getType();
    Logger.log("EditNote onReceive :" + action);
    Logger.log("EditNote type :" + type);
    try {
      if (AppUtils.isEqualNullSafe(type, "content://draft_saved")) {
        if (AppUtils.isEqualNullSafe(action, "refresh")) {
          // Defaults of -2 apply when extras are missing; they match only if the editor's own type
          // and row id are also -2.
          int editType = intent.getIntExtra("itemtype", -2);
          long editRowid = intent.getLongExtra("rowid", -2);

          Logger.log("EditNote onReceive type/rowid:" + editType + "/" + editRowid);
          // Both type and row id must match, so a draft saved for another note leaves this editor
          // unchanged.
          if (editNote.editType == editType && editNote.editRowid == editRowid) {
            editNote.showDraftSaved();
          }
        }
      }
    } catch (Exception e) {
      Logger.log("EditNote BroadcastReceiver Error: " + e.getMessage());
    }
  }
}
