package com.talvevo.vcorganizer;

//transcribe source to text
class NoteDetailSourceRecordListener implements ItemActionListener4 {
    final VCNotedetail notedetail;

    NoteDetailSourceRecordListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onItemAction(RecordingQuickAction src, int item_id, int flags) {
        // Only flag 1 starts transcription; other flags are ignored, and failures are dropped
        // silently.
        if (flags == 1) {
            try {
                Logger.log("source recorded:" + src.getFilePath());
                notedetail.transcribeSource(src.getFilePath(), true);
            } catch (Exception e) {
            }
        }
    }
}
