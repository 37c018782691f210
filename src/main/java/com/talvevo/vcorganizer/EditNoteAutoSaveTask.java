/*
 * Saves the note being edited as a draft on a repeating timer. Each run starts a DraftSaveTask
 * only when the editor text is non-empty and differs from initialNote. It then reposts itself on
 * the EditNote's draftHandler 15 seconds later.
 */
package com.talvevo.vcorganizer;

import android.text.format.DateUtils;

import java.util.Calendar;

class EditNoteAutoSaveTask implements Runnable {
  final EditNote editNote;

  EditNoteAutoSaveTask(EditNote editNote) {
    this.editNote = editNote;
  }

  @Override
  public void run() {
    try {
      Logger.log("run_save_draft run:" + AppUtils.formatDateTimeWithSeconds(Calendar.getInstance()));
      String noteText = editNote.noteEditor.getText().toString();
      if (!AppUtils.isNullOrEmpty(noteText) && !AppUtils.isEqualNullSafe(noteText, editNote
              .initialNote)) {
        DraftSaveTask ds = new DraftSaveTask(editNote, editNote.editType, editNote.editRowid,
                editNote.editOrgDate, noteText);
        ds.start();
        // Updating initialNote makes later runs skip saving until the text changes again.
        editNote.initialNote = noteText;
      }
      // An exception before this line skips the repost, so the cycle stops until the task is
      // posted again.
      editNote.draftHandler.postDelayed(this, 15 * DateUtils.SECOND_IN_MILLIS);
    } catch (Exception e) {
      Logger.log("Save Draft Runnable Error:" + e.getMessage());
    }
  }
}
