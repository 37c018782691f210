/*
 * Positive-button handler for the attachment delete confirmation. It removes the entity from the
 * attachment state, saves the change when the note already has a row, then refreshes and shows the
 * list.
 */
package com.talvevo.vcorganizer;

import android.content.DialogInterface;

//delete attachment
class NoteDetailPageDeleteListener implements DialogInterface.OnClickListener {
    final VCNotedetail notedetail;
    final AttachEntity item;
    final int position;

    NoteDetailPageDeleteListener(VCNotedetail n, AttachEntity t, int r) {
        notedetail = n;
        item = t;
        position = r;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button returns without changes.
        if (which != DialogInterface.BUTTON_POSITIVE) return;
        try {
            // Marks that the attachment set changed; this flag is set on removals as well as
            // additions.
            notedetail.attachmentAdded = true;
            notedetail.attachmentState.deleteFile(item);
            //if we are entering a new note we don't have a rowId yet
            if (notedetail.editable && notedetail.rowId < 0)
                notedetail.modified = true;
            else
                notedetail.dbHelper.saveAttachments(position, notedetail.rowId, notedetail.attachmentState, true);
            // Runs in both branches, so a new note without a row still shows the removal, with
            // only modified set for it.
            notedetail.refreshList(true);
            notedetail.showAttachmentList();
        } catch (Exception e) {
        }
    }
}
