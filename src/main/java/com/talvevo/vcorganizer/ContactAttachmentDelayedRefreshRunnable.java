/*
 * When run, reloads the editor's attachments with refreshAttachments(false) and then shows the
 * attachment list, in that order.
 */
package com.talvevo.vcorganizer;

class ContactAttachmentDelayedRefreshRunnable implements Runnable {
    final ContactEdit editor;

	ContactAttachmentDelayedRefreshRunnable(ContactEdit editor) {
        this.editor = editor;
	}

    public void run() {
  		editor.refreshAttachments(false);
	    editor.showAttachmentList();
    }
}
