/*
 * Completion callback that only calls clearRecording on the popup; it adds nothing to the
 * contact's attachments.
 */
package com.talvevo.vcorganizer;

class ContentContactDismissCloser implements CompletionCallback {
    final ContentContact contact;
    final RecordingQuickAction popup;

    ContentContactDismissCloser(ContentContact contact, RecordingQuickAction popup) {
        this.contact = contact;
        this.popup = popup;
    }

    @Override
    public void onComplete() {
        popup.clearRecording();
    }
}
