/*
 * Completion callback that only clears the popup's recording. It attaches nothing and never uses
 * the task detail reference.
 */
package com.talvevo.vcorganizer;

class SourceDismissSaveListener implements CompletionCallback {
    final VCTaskdetail taskdetail;
    final PopupMenu source;

    SourceDismissSaveListener(VCTaskdetail taskdetail, PopupMenu source) {
        this.taskdetail = taskdetail;
        this.source = source;
    }

    @Override
    public void onComplete() {
        source.clearRecording();
    }
}
