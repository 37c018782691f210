/*
 * Deletes one contact attachment after the user confirms with the positive button. It marks the
 * attachments as changed, deletes the file, saves the list under kind 4, recounts shares and
 * redraws the list. Any other button does nothing.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContentContactConfirmDialogListener implements DialogInterface.OnClickListener {
    final AttachEntity item;
    final int position;
    final ContentContact contact;

    ContentContactConfirmDialogListener(ContentContact contact, AttachEntity item, int position) {
        this.contact = contact;
        this.item = item;
        this.position = position;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            try {
                contact.attachChanged = true;
                contact.attachManager.deleteFile(item);
                // The save comes after deleteFile, so the stored list reflects the deletion.
                contact.database.saveAttachments(4, contact.contactId, contact.attachManager, true);
                contact.refreshShareCount(true);
                contact.showAttachList();
            } catch (Exception ex) {
            }
        }
    }
}
