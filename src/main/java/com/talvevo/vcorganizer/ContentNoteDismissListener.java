/*
 * On popup completion, stops and saves the recording, attaches its file to the note, and then
 * clears the popup. An exception is logged and skips the remaining steps.
 */
package com.talvevo.vcorganizer;

class ContentNoteDismissListener implements CompletionCallback {
    final ContentNote note;
    final RecordingQuickAction popup;

    ContentNoteDismissListener(ContentNote note, RecordingQuickAction popup) {
        this.note = note;
        this.popup = popup;
    }

    @Override
    public void onComplete() {
        try {
            Logger.log("onDismiss source recorded:" + popup.getFilePath());
            popup.stopRecordAndSave();

            note.addAttachment(popup.getFilePath(), true);

            popup.clearRecording();
        } catch (Exception ex) {
            Logger.log("onDismiss Error:" + ex.getMessage());
        }
    }
}
