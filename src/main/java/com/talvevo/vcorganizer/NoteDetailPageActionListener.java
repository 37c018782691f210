package com.talvevo.vcorganizer;

//attachment item actions
class NoteDetailPageActionListener implements PopupItemActionListener {
    final AttachEntity item;
    final VCNotedetail notedetail;
    final int position;

    NoteDetailPageActionListener(VCNotedetail n, AttachEntity t, int r) {
        notedetail = n;
        item = t;
        position = r;
    }

    @Override
    public void onItemAction(RecordingQuickAction src, int item_id, int flags) {
        try {
            // Flag 1 is tested on its own; it matches neither branch below.
            if (flags == 1) {
                notedetail.confirmDeleteAttachment(1, item);
            }
            // Flag 3 shares using the adapter's type for this position; flag 2 sets it as default.
            if (flags == 3) {
                //share attachment item
                int itemType = notedetail.attachmentAdapter.getItemType(position);
                AppUtils.shareFile(notedetail, itemType, item);
            } else if (flags == 2) { //set as default: moved to the front of the list
                notedetail.attachmentAdded = true;
                notedetail.attachmentState.setDefault(position);
                notedetail.dbHelper.saveAttachments(1, notedetail.rowId, notedetail.attachmentState, false);
                notedetail.refreshList(true);
                notedetail.showAttachmentList();
            }
        } catch (Exception e) {
        }
    }
}
