/*
 * On completion, only clears the recording, without saving or attaching it as
 * ContactEditSourceDismissListener does.
 */
package com.talvevo.vcorganizer;

class SourceDismissRefreshListener  implements CompletionCallback {
    final ContactEdit editor;
    final RecordingQuickAction sourceRecord;

	SourceDismissRefreshListener(ContactEdit editor, RecordingQuickAction sourceRecord) {
        this.editor = editor;
        this.sourceRecord = sourceRecord;
	}
	
	public void onComplete() {
		 sourceRecord.clearRecording();
	}	
}
