/*
 * Completion callback that only clears the popup's recording; it adds nothing to the note.
 */
package com.talvevo.vcorganizer;

class ContentNoteDismissCloser implements CompletionCallback {
    final ContentNote note;
    final RecordingQuickAction popup;

    ContentNoteDismissCloser(ContentNote note, RecordingQuickAction popup) {
        this.note = note;
        this.popup = popup;
    }

    @Override
    public void onComplete() {
        popup.clearRecording();
    }
}
