/*
 * When the recording popup completes, stops and saves the recording, attaches the saved file to
 * the contact, and then clears the recording.
 */
package com.talvevo.vcorganizer;

class ContactEditSourceDismissListener  implements CompletionCallback {
    final ContactEdit editor;
    final RecordingQuickAction sourceRecord;

	ContactEditSourceDismissListener(ContactEdit editor, RecordingQuickAction sourceRecord) {
        this.editor = editor;
        this.sourceRecord = sourceRecord;
	}
	
	public void onComplete() {
		 try {
			 Logger.log("onDismiss source recorded:" + sourceRecord.getFilePath());
			 // Runs before addAttachment, and clearRecording runs last; an exception at any step
			 // skips the remaining steps and is only logged.
			 sourceRecord.stopRecordAndSave();
			 editor.addAttachment(sourceRecord.getFilePath(),true);
			 sourceRecord.clearRecording();
		} catch (Exception ex) {
			 Logger.log("onDismiss Error:" + ex.getMessage());
		}
	}	
}
