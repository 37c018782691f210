package com.talvevo.vcorganizer;

//add the recording as an attachment
class NoteDetailDismissListener implements CompletionCallback {
    final RecordingQuickAction source;
    final VCNotedetail notedetail;

    NoteDetailDismissListener(VCNotedetail n, RecordingQuickAction s) {
        notedetail = n;
        source = s;
    }

    @Override
    public void onComplete() {
        try {
            Logger.log("onDismiss source recorded:" + source.getFilePath());
            // Order matters: the recording is saved before it is attached, and
            // cleared only afterwards.
            source.stopRecordAndSave();
            notedetail.addToAttachments(source.getFilePath(), true);
            source.clearRecording();
        } catch (Exception e) {
            Logger.log("onDismiss Error:" + e.getMessage());
        }
    }
}
