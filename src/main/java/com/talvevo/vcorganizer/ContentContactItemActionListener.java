package com.talvevo.vcorganizer;

import android.util.Log;

/**
 * Per-attachment menu. Id 1 asks for confirmation before deleting. Id 2 makes the attachment the
 * default (first), by the position captured when the menu was built.
 */
class ContentContactItemActionListener implements PopupItemActionListener {
    final AttachEntity item;
    final int position;
    final ContentContact contact;
    ContentContactItemActionListener(ContentContact contact, AttachEntity item, int position) {
        this.contact = contact;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
        try {
            int id = actionId;
            if (id == 1) {
                contact.showDeleteDialog(4, item);
            }
            if (id == 2) {
                contact.attachChanged = true;
                contact.attachManager.setDefault(position);
                // Saves with false here, while the confirmed delete saves with true.
                contact.database.saveAttachments(4, contact.contactId, contact.attachManager, false);
                contact.refreshShareCount(true);
                contact.showAttachList();
            }
        } catch (Exception ex) {
            Log.e("ContentContactItemAction", "Attachment action " + actionId + " failed", ex);
        }
    }
}
