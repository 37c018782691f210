/*
 * A long press on an attachment row opens that row's context menu, which gets the entity and its
 * position.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class NoteDetailItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final VCNotedetail notedetail;

    NoteDetailItemLongClickListener(VCNotedetail n) {
        notedetail = n;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int pos,
                                   long id) {
        //show context menu for this attachment
        try {
            // The entity is read from attachmentState by position, while the tap handler asks the
            // adapter, so the two lists must stay in the same order.
            AttachEntity item = notedetail.attachmentState.attachedFiles.get(pos);
            notedetail.showListMenu(view, item, pos);
        } catch (Exception e) {
            Logger.log("setOnItemLongClickListener Error:" + e.getMessage());
        }
        // Returns true even on failure, so the long press is always consumed.
        return true;
    }
}
