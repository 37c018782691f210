/*
 * Reloads the note's attachments with both flags false, then redraws the list.
 */
package com.talvevo.vcorganizer;

class ContentNoteRefreshRunnable implements Runnable {
    final ContentNote note;

    ContentNoteRefreshRunnable(ContentNote note) {
        this.note = note;
    }

    @Override
    public void run() {
        note.refreshAttachments(false, false);
        note.showAttachList();
    }
}
