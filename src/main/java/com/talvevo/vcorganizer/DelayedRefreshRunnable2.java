package com.talvevo.vcorganizer;

class DelayedRefreshRunnable2 implements Runnable {
    final ContactEdit editor;

	DelayedRefreshRunnable2(ContactEdit editor) {
        this.editor = editor;
	}

    public void run() {
  		// Refreshes before showAttachmentList so the shown list reflects the refresh.
  		editor.refreshAttachments(false);
	    editor.showAttachmentList();
    }
}
