package com.talvevo.vcorganizer;

//transcribe source to text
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
            // Order matters: the recording is saved before transcription reads the file, and
            // cleared only afterwards.
            source.stopRecordAndSave();
            notedetail.transcribeSource(source.getFilePath(), true);
            source.clearRecording();
        } catch (Exception e) {
            Logger.log("onDismiss Error:" + e.getMessage());
        }
    }
}
