/*
 * Deletes one note attachment once the positive button is pressed. It sets fileAdded, deletes the
 * file, saves the list under kind 1, reloads the attachments and redraws. Other buttons do
 * nothing, and failures are dropped.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

class ContentNoteConfirmDialogListener implements DialogInterface.OnClickListener {
    final ContentNote note;
    final AttachEntity item;
    final int position;

    ContentNoteConfirmDialogListener(ContentNote note, AttachEntity item, int position) {
        this.note = note;
        this.item = item;
        this.position = position;
    }


    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        if (whichButton == DialogInterface.BUTTON_POSITIVE) {
            try {
                note.fileAdded = true;
                note.attachmentManager.deleteFile(item);
                note.database.saveAttachments(1, note.rowId, note.attachmentManager, true);
                note.refreshAttachments(true, true);
                note.showAttachList();
            } catch (Exception ex) {
            }
        }
    }
}
