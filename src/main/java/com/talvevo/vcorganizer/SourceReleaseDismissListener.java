/*
 * When the completion callback fires, clears the recording held by the RecordingQuickAction it was
 * built with.
 */
package com.talvevo.vcorganizer;

class SourceReleaseDismissListener implements CompletionCallback{
    final ContentTask task;
    final RecordingQuickAction source;
    SourceReleaseDismissListener(ContentTask task, RecordingQuickAction source){
        this.task = task;
        this.source = source;
    }
    @Override
    public void onComplete(){
        source.clearRecording();
    }
}
