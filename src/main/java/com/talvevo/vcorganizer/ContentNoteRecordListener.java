/*
 * Recorder popup listener for notes: action id 1 attaches the recorded file to the note with flag
 * true. Other ids are ignored, and failures are swallowed.
 */
package com.talvevo.vcorganizer;

class ContentNoteRecordListener implements PopupItemActionListener {
    final ContentNote note;

    ContentNoteRecordListener(ContentNote note){
        this.note = note;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        int id = actionId;
        if (id == 1) {
            try {
                Logger.log("source recorded:" + source.getFilePath());
                note.addAttachment(source.getFilePath(), true);
            } catch (Exception ex) {
            }
        }
    }
}
