/*
 * Completion callback for the recording popup. It stops and saves the recording, adds the file to
 * the contact's attachments, and then clears the popup. An exception is logged and skips the
 * remaining steps.
 */
package com.talvevo.vcorganizer;

class ContentContactDismissListener implements CompletionCallback {
    final ContentContact contact;
    final RecordingQuickAction popup;

    ContentContactDismissListener(ContentContact contact, RecordingQuickAction popup) {
        this.contact = contact;
        this.popup = popup;
    }

    @Override
    public void onComplete() {
        try {
            Logger.log("onDismiss source recorded:" + popup.getFilePath());
            popup.stopRecordAndSave();
            contact.addToAttachments(popup.getFilePath(), true);
            popup.clearRecording();
        } catch (Exception ex) {
            Logger.log("onDismiss Error:" + ex.getMessage());
        }
    }
}
