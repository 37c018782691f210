/*
 * Completion callback that discards the current recording of its RecordingQuickAction without
 * attaching it to the note.
 */
package com.talvevo.vcorganizer;

class NoteDetailSourceDismissListener implements CompletionCallback {
    final RecordingQuickAction source;
    final VCNotedetail notedetail;

    NoteDetailSourceDismissListener(VCNotedetail n, RecordingQuickAction s) {
        notedetail = n;
        source = s;
    }

    @Override
    public void onComplete() {
        source.clearRecording();
    }
}
