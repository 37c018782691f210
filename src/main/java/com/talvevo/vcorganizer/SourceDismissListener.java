/*
 * Runs when the recording popup completes. It stops and saves the recording, adds the saved file
 * to the task as an attachment, then clears the recording.
 */
package com.talvevo.vcorganizer;

class SourceDismissListener implements CompletionCallback {
    final VCTaskdetail taskdetail;
    final PopupMenu source;

    SourceDismissListener(VCTaskdetail taskdetail, PopupMenu source) {
        this.taskdetail = taskdetail;
        this.source = source;
    }

    @Override
    public void onComplete() {
        // An exception is logged and skips the remaining steps, so a failed save or attach leaves
        // the recording uncleared.
        try {
            Logger.log("onDismiss source recorded:" + source.getFilePath());
            source.stopRecordAndSave();
            taskdetail.addAttachment(source.getFilePath(), true);
            source.clearRecording();
        } catch (Exception er) {
            Logger.log("onDismiss Error:" + er.getMessage());
        }
    }
}
