package com.talvevo.vcorganizer;

/**
 * Per-attachment menu. Id 1 confirms before deleting. Id 2 sets the attachment as default (first), by
 * the position captured when the menu was built.
 */
class ContentNoteItemActionListener implements PopupItemActionListener {
    final ContentNote note;
    final AttachEntity item;
    final int position;

    ContentNoteItemActionListener(ContentNote note, AttachEntity item, int position) {
        this.note = note;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onItemAction(RecordingQuickAction source, int pos, int actionId) {
        try {
            int id = actionId;
            if (id == 1) {
                note.showDeleteDialog(1, item);
            }
            if (id == 2) {
                note.fileAdded = true;
                note.attachmentManager.setDefault(position);
                // Saves with false here, while the confirmed delete saves with true.
                note.database.saveAttachments(1, note.rowId, note.attachmentManager, false);
                note.refreshAttachments(true, true);
                note.showAttachList();
            }
        } catch (Exception ex) {
        }
    }
}
