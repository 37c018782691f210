/*
 * Recorder popup listener for contacts: action id 1 adds the recorded file to the contact's
 * attachments with flag true. Other ids are ignored, and failures are swallowed.
 */
package com.talvevo.vcorganizer;

class ContentContactRecordListener implements PopupItemActionListener {
    final ContentContact contact;
    ContentContactRecordListener(ContentContact contact) {
        this.contact = contact;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int position, int actionId) {
        int id = actionId;
        if (id == 1) {
            try {
                Logger.log("source recorded:" + source.getFilePath());
                contact.addToAttachments(source.getFilePath(), true);
            } catch (Exception ex) {
            }
        }
    }
}
