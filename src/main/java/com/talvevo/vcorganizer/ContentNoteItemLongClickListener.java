/*
 * A long press shows the menu for that attachment, passing its list position. The method returns
 * true in every case, even after a logged error, so the long press always counts as handled.
 */
package com.talvevo.vcorganizer;

import android.view.View;
import android.widget.AdapterView;

class ContentNoteItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ContentNote note;

    ContentNoteItemLongClickListener(ContentNote note) {
        this.note = note;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Position must be a valid index into attachmentManager.attachedFiles. An out-of-range index
            // is logged.
            AttachEntity a = note.attachmentManager.attachedFiles.get(position);
            note.showAttachmentMenu(view, a, position);
        } catch (Exception ex) {
            Logger.log("setOnItemLongClickListener Error:" + ex.getMessage());
        }
        return true;
    }
}
