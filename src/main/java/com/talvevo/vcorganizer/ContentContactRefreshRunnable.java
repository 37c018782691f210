/*
 * Recounts shares with flag false, then redraws the contact's attachment list.
 */
package com.talvevo.vcorganizer;

class ContentContactRefreshRunnable implements Runnable {
    final ContentContact contact;

    ContentContactRefreshRunnable(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void run() {
        contact.refreshShareCount(false);
        contact.showAttachList();
    }
}
