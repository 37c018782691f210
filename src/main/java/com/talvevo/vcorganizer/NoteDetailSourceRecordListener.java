package com.talvevo.vcorganizer;

//add the recording as an attachment
class NoteDetailSourceRecordListener implements PopupItemActionListener {
    final VCNotedetail notedetail;

    NoteDetailSourceRecordListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public void onItemAction(RecordingQuickAction src, int item_id, int flags) {
        // Only flag 1 attaches the recording; other flags are ignored, and failures are logged.
        if (flags == 1) {
            try {
                Logger.log("source recorded:" + src.getFilePath());
                notedetail.addToAttachments(src.getFilePath(), true);
            } catch (Exception e) {
                Logger.log("source recording not attached:" + src.getFilePath() + " " + e);
            }
        }
    }
}
