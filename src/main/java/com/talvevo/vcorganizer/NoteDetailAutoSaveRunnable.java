/*
 * Repeating draft saver for the note detail screen. Each run compares the body text with the last
 * saved text, starts a background DraftSaveTask when they differ, and reposts itself on the
 * screen's draft handler.
 */
package com.talvevo.vcorganizer;

import java.util.Calendar;

class NoteDetailAutoSaveRunnable implements Runnable {
    final VCNotedetail notedetail;

    NoteDetailAutoSaveRunnable(VCNotedetail notedetail) {
        this.notedetail = notedetail;
    }

    @Override
    public void run() {
        try {
            Logger.log("run_save_draft run:" + AppUtils.formatDateTimeWithSeconds(Calendar.getInstance()));

            String text = notedetail.bodyEditText.getText().toString();
            // Empty text is never saved as a draft.
            if ((AppUtils.isNullOrEmpty(text)) || (AppUtils.isEqualNullSafe(text, notedetail.originalText))) {
                //no changes, do not save
            } else {
                DraftSaveTask task = new DraftSaveTask(notedetail, 1, notedetail.rowId, text);
                task.start();
                // The next run compares against this text, so unchanged text is not saved twice.
                notedetail.originalText = text;
            }

            //repeat every 15 seconds
            notedetail.draftHandler.postDelayed(this, 15000L);
        } catch (Exception e) {
            // An exception before the repost ends the cycle, because the runnable reschedules
            // itself only at the end of the try block.
            Logger.log("Save Draft Runnable Error:" + e.getMessage());
        }

    }
}
