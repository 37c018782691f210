package com.talvevo.vcorganizer;

/**
 * On dismissal of the record popup, stops the recording, attaches the saved file to the contact
 * and then clears the recording.
 */
class ContactDetailEditPopupDismissListener implements CompletionCallback {
    final VCContactdetail activity;
    final RecordingQuickAction popup;

    ContactDetailEditPopupDismissListener(VCContactdetail activity, RecordingQuickAction popup) {
        this.activity = activity;
        this.popup = popup;
    }

    @Override
    public void onComplete() {
        try {
            Logger.log("onDismiss source recorded:" + popup.getFilePath());
            popup.stopRecordAndSave();
            activity.addAttachment(popup.getFilePath(), true);
            popup.clearRecording();
        } catch (Exception ex) {
            Logger.log("onDismiss Error:" + ex.getMessage());
        }
    }
}
